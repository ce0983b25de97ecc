package com.tcs.agilebiz.pojo;

/**
 * EditProfile from service response to POJO
 */
public class EditProfile extends StatusMessage
{
}
