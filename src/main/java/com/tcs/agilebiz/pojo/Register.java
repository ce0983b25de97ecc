package com.tcs.agilebiz.pojo;

/**
 * Register from service response to POJO
 */
public class Register extends StatusMessage
{
}
