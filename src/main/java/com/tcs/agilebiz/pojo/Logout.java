package com.tcs.agilebiz.pojo;

/**
 * Logout from service response to POJO
 */
public class Logout extends StatusMessage
{
}
