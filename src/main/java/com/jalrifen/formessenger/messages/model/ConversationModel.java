/*
 * Stores one conversation-list row as a Realm object: its id, thread id, title, last body, phone
 * number, photo URI, date, attachment flag, read flag, delete flag and notification flag. Each
 * public getter and setter goes through a realmGet$/realmSet$ method rather than the field. A
 * subclass that overrides those methods, such as a Realm proxy, therefore receives every read and
 * write. Construction always ends in the eleven-argument constructor. That constructor injects the
 * proxy context first and then sets each field through the same realmSet$ path.
 */
package com.jalrifen.formessenger.messages.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import io.realm.RealmObject;
import io.realm.com_jalrifen_formessenger_messages_model_ConversationModelRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class ConversationModel extends RealmObject
		implements com_jalrifen_formessenger_messages_model_ConversationModelRealmProxyInterface {
	private long id;
	private long threadID;
	private String title;
	private String body;
	private String phoneNumber;
	private String uriPhoto;
	private long date;
	private int hasAttach;
	/**
	 * Compared against READ_CONVERSATION (1) and NOT_READ_CONVERSATION (0).
	 */
	private int read;
	private boolean isDelete;
	private boolean isNotification;
	public static final int READ_CONVERSATION = 1;
	public static final int NOT_READ_CONVERSATION = 0;
	public static final ConversationModel.Companion Companion = new ConversationModel.Companion((byte) 0);

	/**
	 * Reads go through realmGet$id instead of the field, so an overriding subclass supplies the
	 * value.
	 */
	public final long getId() {
		return this.realmGet$id();
	}

	public final void setId(long id) {
		this.realmSet$id(id);
	}

	public final long getThreadID() {
		return this.realmGet$threadID();
	}

	public final void setThreadID(long threadID) {
		this.realmSet$threadID(threadID);
	}

	public final String getTitle() {
		return this.realmGet$title();
	}

	public final void setTitle(String title) {
		this.realmSet$title(title);
	}

	public final String getBody() {
		return this.realmGet$body();
	}

	public final void setBody(String body) {
		this.realmSet$body(body);
	}

	public final String getPhoneNumber() {
		return this.realmGet$phoneNumber();
	}

	public final void setPhoneNumber(String phoneNumber) {
		this.realmSet$phoneNumber(phoneNumber);
	}

	public final String getUriPhoto() {
		return this.realmGet$uriPhoto();
	}

	public final void setUriPhoto(String uriPhoto) {
		this.realmSet$uriPhoto(uriPhoto);
	}

	public final long getDate() {
		return this.realmGet$date();
	}

	public final void setDate(long date) {
		this.realmSet$date(date);
	}

	public final int getHasAttach() {
		return this.realmGet$hasAttach();
	}

	public final void setHasAttach(int hasAttach) {
		this.realmSet$hasAttach(hasAttach);
	}

	public final int getRead() {
		return this.realmGet$read();
	}

	public final void setRead(int read) {
		this.realmSet$read(read);
	}

	public final boolean isDelete() {
		return this.realmGet$isDelete();
	}

	public final void setDelete(boolean isDelete) {
		this.realmSet$isDelete(isDelete);
	}

	public final boolean isNotification() {
		return this.realmGet$isNotification();
	}

	public final void setNotification(boolean isNotification) {
		this.realmSet$isNotification(isNotification);
	}

	public ConversationModel(
		long id,
		long threadID,
		String title,
		String body,
		String phoneNumber,
		String uriPhoto,
		long date,
		int hasAttach,
		int read,
		boolean isDelete,
		boolean isNotification
	) {
		// Runs before any realmSet$ call, so a proxy has its object context before the first field
		// is written.
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}

		this.realmSet$id(id);
		this.realmSet$threadID(threadID);
		this.realmSet$title(title);
		this.realmSet$body(body);
		this.realmSet$phoneNumber(phoneNumber);
		this.realmSet$uriPhoto(uriPhoto);
		this.realmSet$date(date);
		this.realmSet$hasAttach(hasAttach);
		this.realmSet$read(read);
		this.realmSet$isDelete(isDelete);
		this.realmSet$isNotification(isNotification);
	}

	// Each bit set in mask replaces the matching argument with its default value.
	public ConversationModel(long id, long threadID, String title, String body, String phoneNumber, String uriPhoto,
			long date, int hasAttach, int read, boolean isDelete, boolean isNotification, int mask, DefaultConstructorMarker marker) {
		// Example: mask 12 (bits 4 and 8) nulls title and body. Mask 1 resets id to 0L and leaves
		// every other argument as passed.
		this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? 0L : threadID, (mask & 4) != 0 ? null : title,
				(mask & 8) != 0 ? null : body, (mask & 16) != 0 ? null : phoneNumber,
				(mask & 32) != 0 ? null : uriPhoto, (mask & 64) != 0 ? 0L : date, (mask & 128) != 0 ? 0 : hasAttach,
				(mask & 256) != 0 ? 0 : read, (mask & 512) != 0 ? false : isDelete,
				(mask & 1024) != 0 ? false : isNotification);
		// Delegation to the eleven-argument constructor has already injected once; this check
		// injects again after it returns.
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	public ConversationModel() {
		// 2047 sets all eleven mask bits, so the result is ids and date 0, all strings null, both
		// ints 0 and both booleans false.
		this(0L, 0L, (String) null, (String) null, (String) null, (String) null, 0L, 0, 0, false, false, 2047, (DefaultConstructorMarker) null);
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	/**
	 * The realmGet$ methods read the plain fields directly; only subclasses overriding them change
	 * where values come from.
	 */
	@Override
	public long realmGet$id() {
		return this.id;
	}

	@Override
	public long realmGet$threadID() {
		return this.threadID;
	}

	@Override
	public String realmGet$title() {
		return this.title;
	}

	@Override
	public String realmGet$body() {
		return this.body;
	}

	@Override
	public String realmGet$phoneNumber() {
		return this.phoneNumber;
	}

	@Override
	public String realmGet$uriPhoto() {
		return this.uriPhoto;
	}

	@Override
	public long realmGet$date() {
		return this.date;
	}

	@Override
	public int realmGet$hasAttach() {
		return this.hasAttach;
	}

	@Override
	public int realmGet$read() {
		return this.read;
	}

	@Override
	public boolean realmGet$isDelete() {
		return this.isDelete;
	}

	@Override
	public boolean realmGet$isNotification() {
		return this.isNotification;
	}

	/**
	 * The realmSet$ methods write the plain fields; the constructors and public setters write only
	 * through these.
	 */
	@Override
	public void realmSet$id(long id) {
		this.id = id;
	}

	@Override
	public void realmSet$threadID(long threadID) {
		this.threadID = threadID;
	}

	@Override
	public void realmSet$title(String title) {
		this.title = title;
	}

	@Override
	public void realmSet$body(String body) {
		this.body = body;
	}

	@Override
	public void realmSet$phoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void realmSet$uriPhoto(String uriPhoto) {
		this.uriPhoto = uriPhoto;
	}

	@Override
	public void realmSet$date(long date) {
		this.date = date;
	}

	@Override
	public void realmSet$hasAttach(int hasAttach) {
		this.hasAttach = hasAttach;
	}

	@Override
	public void realmSet$read(int read) {
		this.read = read;
	}

	@Override
	public void realmSet$isDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	@Override
	public void realmSet$isNotification(boolean isNotification) {
		this.isNotification = isNotification;
	}

	/**
	 * Has no members beyond its constructors; the byte argument only selects the public
	 * constructor.
	 */
	public static final class Companion {
		private Companion() {
		}

		public Companion(byte marker) {
			this();
		}
	}
}
