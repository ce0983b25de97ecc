package com.tcs.agilebiz.pojo;

/**
 * AddOrRemovePostInReadingList from service response to POJO
 */
public class AddOrRemovePostInReadingList extends StatusMessage
{
}
