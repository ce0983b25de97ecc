package com.tcs.agilebiz.pojo;

/**
 * ForgotPassword from service response to POJO
 */
public class ForgotPassword extends StatusMessage
{
}
