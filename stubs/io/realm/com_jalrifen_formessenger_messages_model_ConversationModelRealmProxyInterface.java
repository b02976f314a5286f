// Stand-in for the interface Realm's annotation processor generates for the model ConversationModel:
// the model's accessors that a managed proxy overrides.
package io.realm;

public interface com_jalrifen_formessenger_messages_model_ConversationModelRealmProxyInterface {
    long realmGet$id();
    long realmGet$threadID();
    String realmGet$title();
    String realmGet$body();
    String realmGet$phoneNumber();
    String realmGet$uriPhoto();
    long realmGet$date();
    int realmGet$hasAttach();
    int realmGet$read();
    boolean realmGet$isDelete();
    boolean realmGet$isNotification();
    void realmSet$id(long value);
    void realmSet$threadID(long value);
    void realmSet$title(String value);
    void realmSet$body(String value);
    void realmSet$phoneNumber(String value);
    void realmSet$uriPhoto(String value);
    void realmSet$date(long value);
    void realmSet$hasAttach(int value);
    void realmSet$read(int value);
    void realmSet$isDelete(boolean value);
    void realmSet$isNotification(boolean value);
}
