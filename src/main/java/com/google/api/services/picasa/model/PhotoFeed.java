package com.google.api.services.picasa.model;

/**
 * The feed of one photo. Its callers only check that it came back, so it carries no fields.
 */
public class PhotoFeed {
}
