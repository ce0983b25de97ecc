package com.tcs.agilebiz.pojo;

/**
 * A related post; read by Gson with the same keys as Post
 */
public class RelatedPost extends Post
{
}
