package com.tcs.agilebiz.pojo;

/**
 * ResetPassword from service response to POJO
 */
public class ResetPassword extends StatusMessage
{
}
