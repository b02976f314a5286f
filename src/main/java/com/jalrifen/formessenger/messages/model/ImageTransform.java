/*
 * Holds a scale and an x/y offset, starting at scale 1 with no offset.
 */
package com.jalrifen.formessenger.messages.model;

public final class ImageTransform {
   public float scale = 1.0F;
   public float translateX;
   public float translateY;
}
