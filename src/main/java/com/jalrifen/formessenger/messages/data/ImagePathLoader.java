/*
 * Supplies gallery image file paths from the MediaStore, reading them from the provider on the
 * first call and afterwards returning the same list held in the repository's galleryImages field.
 */
package com.jalrifen.formessenger.messages.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import kotlin.jvm.internal.Intrinsics;

import com.jalrifen.formessenger.messages.model.GalleryModel;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class ImagePathLoader implements Callable<ArrayList<GalleryModel>> {
   /**
    * Context used only to reach the ContentResolver; the constructor sets it once.
    */
   final Context appContext;

   // Loads gallery image paths once, newest first, and caches them in the repository.
   public final ArrayList call() {
      MessageRepository repository = MessageRepository.RepositoryHolder.getRepository();
      Context context = this.appContext;
      Intrinsics.checkParameterIsNotNull(context, "context");
      // Only an empty cache triggers a query, so a device with no images queries again on every
      // call; the list is appended to in place, not replaced.
      if(repository.galleryImages.size() == 0) {
         String[] projection = new String[]{"_data", "date_modified"};
         Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_modified DESC");
         if(cursor != null) {
            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
               String path = cursor.getString(0);
               repository.galleryImages.add(new GalleryModel(path, 2));
               cursor.moveToNext();
            }

            cursor.close();
         }

         return repository.galleryImages;
      } else {
         return repository.galleryImages;
      }
   }

   public ImagePathLoader(Context context) {
      this.appContext = context;
   }
}
