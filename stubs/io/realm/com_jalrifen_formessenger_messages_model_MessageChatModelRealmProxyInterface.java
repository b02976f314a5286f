// Stand-in for the interface Realm's annotation processor generates for the model MessageChatModel:
// the model's accessors that a managed proxy overrides.
package io.realm;

public interface com_jalrifen_formessenger_messages_model_MessageChatModelRealmProxyInterface {
    long realmGet$id();
    long realmGet$threadID();
    String realmGet$body();
    String realmGet$typeMMS();
    long realmGet$date();
    String realmGet$linkMMS();
    int realmGet$read();
    int realmGet$type();
    String realmGet$isLike();
    int realmGet$subID();
    String realmGet$subject();
    void realmSet$id(long value);
    void realmSet$threadID(long value);
    void realmSet$body(String value);
    void realmSet$typeMMS(String value);
    void realmSet$date(long value);
    void realmSet$linkMMS(String value);
    void realmSet$read(int value);
    void realmSet$type(int value);
    void realmSet$isLike(String value);
    void realmSet$subID(int value);
    void realmSet$subject(String value);
}
