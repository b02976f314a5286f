/*
 * Holds one contact's name, phone number and photo URI, plus a selection flag that starts false.
 */
package com.jalrifen.formessenger.messages.model;

public final class ContactModel {
   public String name;
   public String phoneNumber;
   public String photoUri;
   public boolean selected;

   private ContactModel() {
      this(null, null, null);
   }

   public ContactModel(String name, String phoneNumber, String photoUri) {
      this.name = name;
      this.phoneNumber = phoneNumber;
      this.photoUri = photoUri;
      // No setter for selected is declared here; callers change it through the public field and
      // read it with isSelected.
      this.selected = false;
   }

   public String getPhoneNumber() {
      return this.phoneNumber;
   }

   public boolean isSelected() {
      return this.selected;
   }
}
