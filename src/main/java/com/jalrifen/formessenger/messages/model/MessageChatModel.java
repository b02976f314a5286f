/*
 * Stores one chat message as a Realm object. It holds the id, thread id, body, MMS/SMS type
 * string, date, MMS link, read flag, box type, like string, SIM id and subject. Public accessors
 * go through realmGet$/realmSet$ so an overriding Realm proxy sees every access. isMe, isMms,
 * isSms and compareSender classify a message from the typeMMS string and the type number, and the
 * chat UI can group by sender with them. Construction always ends in the eleven-argument
 * constructor. That constructor injects the proxy context before writing any field.
 */
package com.jalrifen.formessenger.messages.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import io.realm.RealmObject;
import io.realm.com_jalrifen_formessenger_messages_model_MessageChatModelRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MessageChatModel extends RealmObject
		implements com_jalrifen_formessenger_messages_model_MessageChatModelRealmProxyInterface {
	private long id;
	private long threadID;
	private String body;
	private String typeMMS;
	private long date;
	private String linkMMS;
	/**
	 * Compared against NOT_READ_MESSAGE (0) and READ_MESSAGE (1).
	 */
	private int read;
	/**
	 * Compared against the box constants INBOX through RECEIVED; isMe reads 0 and 1 as received.
	 */
	private int type;
	private String isLike;
	private int subID;
	private String subject;
	public static final int NOT_READ_MESSAGE = 0;
	public static final int READ_MESSAGE = 1;
	/**
	 * isSms compares with the "sms" literal; isMms does not use IS_MMS and counts any non-null
	 * value other than "sms".
	 */
	public static final String IS_MMS = "mms";
	public static final String IS_SMS = "sms";
	public static final int INBOX = 1;
	public static final int SENT = 2;
	public static final int DRAFT = 3;
	public static final int OUTBOX = 4;
	public static final int FAILED = 5;
	public static final int RECEIVED = 6;
	/**
	 * The masked constructor uses this as subID's default.
	 */
	public static final int NONE_SUB_ID = -1;
	public static final MessageChatModel.Companion Companion = new MessageChatModel.Companion((byte) 0);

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

	public final String getBody() {
		return this.realmGet$body();
	}

	public final void setBody(String body) {
		this.realmSet$body(body);
	}

	/**
	 * URLDecoder turns '+' into a space and %XX escapes into UTF-8 characters. A malformed escape
	 * in the body throws IllegalArgumentException.
	 */
	public final String getBodyDecode() throws UnsupportedEncodingException {
		return URLDecoder.decode(this.realmGet$body(), "UTF-8");
	}

	public final String getTypeMMS() {
		return this.realmGet$typeMMS();
	}

	public final void setTypeMMS(String typeMMS) {
		this.realmSet$typeMMS(typeMMS);
	}

	public final long getDate() {
		return this.realmGet$date();
	}

	public final void setDate(long date) {
		this.realmSet$date(date);
	}

	public final String getLinkMMS() {
		return this.realmGet$linkMMS();
	}

	public final void setLinkMMS(String linkMMS) {
		this.realmSet$linkMMS(linkMMS);
	}

	/**
	 * Plain field reads; the public getters call these so an overriding subclass supplies the
	 * values.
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
	public String realmGet$body() {
		return this.body;
	}

	@Override
	public String realmGet$typeMMS() {
		return this.typeMMS;
	}

	@Override
	public long realmGet$date() {
		return this.date;
	}

	@Override
	public String realmGet$linkMMS() {
		return this.linkMMS;
	}

	@Override
	public int realmGet$read() {
		return this.read;
	}

	@Override
	public int realmGet$type() {
		return this.type;
	}

	@Override
	public String realmGet$isLike() {
		return this.isLike;
	}

	@Override
	public int realmGet$subID() {
		return this.subID;
	}

	@Override
	public String realmGet$subject() {
		return this.subject;
	}

	/**
	 * Plain field writes, reached from the constructors and the public setters.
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
	public void realmSet$body(String body) {
		this.body = body;
	}

	@Override
	public void realmSet$typeMMS(String typeMMS) {
		this.typeMMS = typeMMS;
	}

	@Override
	public void realmSet$date(long date) {
		this.date = date;
	}

	@Override
	public void realmSet$linkMMS(String linkMMS) {
		this.linkMMS = linkMMS;
	}

	@Override
	public void realmSet$read(int read) {
		this.read = read;
	}

	@Override
	public void realmSet$type(int type) {
		this.type = type;
	}

	@Override
	public void realmSet$isLike(String isLike) {
		this.isLike = isLike;
	}

	@Override
	public void realmSet$subID(int subID) {
		this.subID = subID;
	}

	@Override
	public void realmSet$subject(String subject) {
		this.subject = subject;
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(byte marker) {
			this();
		}
	}

	/**
	 * Positional order differs from field order: read, isLike, subID, type, subject. Swapping
	 * subID and type compiles silently because both are ints.
	 */
	public MessageChatModel(
		long id,
		long threadID,
		String body,
		String typeMMS,
		long date,
		String linkMMS,
		int read,
		String isLike,
		int subID,
		int type,
		String subject
	) {
		// Injects the proxy context before the first realmSet$ call below.
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}

		this.realmSet$id(id);
		this.realmSet$threadID(threadID);
		this.realmSet$body(body);
		this.realmSet$typeMMS(typeMMS);
		this.realmSet$date(date);
		this.realmSet$linkMMS(linkMMS);
		this.realmSet$read(read);
		this.realmSet$isLike(isLike);
		this.realmSet$subID(subID);
		this.realmSet$type(type);
		this.realmSet$subject(subject);
	}

	// Messages of type 0 or 1 were received; every other message was written by the user.
	public final boolean isMe() {
		// When typeMMS is null, both isMms and isSms are false, so isMe returns true whatever the
		// type. Example: typeMMS "mms" with type 1 gives false; typeMMS null with type 1 gives
		// true.
		if (this.isMms()) {
			int type = this.realmGet$type();
			if (type == 1 || this.realmGet$type() == 0) {
				return false;
			}
		}

		if (this.isSms()) {
			int type = this.realmGet$type();
			if (type == 1 || this.realmGet$type() == 0) {
				return false;
			}
		}

		return true;
	}

	public final boolean isMms() {
		String typeMMS = this.realmGet$typeMMS();
		boolean result = false;
		if (typeMMS != null) {
			// XOR with true negates the comparison, so this is true for any non-null typeMMS other
			// than "sms".
			result = Intrinsics.areEqual(this.realmGet$typeMMS(), "sms") ^ true;
		}

		return result;
	}

	public final boolean isSms() {
		// A null typeMMS gives false, because areEqual(null, "sms") is false.
		return Intrinsics.areEqual(this.realmGet$typeMMS(), "sms");
	}

	public final boolean compareSender(MessageChatModel other) {
		Intrinsics.checkParameterIsNotNull(other, "other");
		// Returns true only when both messages have the same isMe result and the same subID.
		// Example: both sent with subID 2 gives true. One sent and one received gives false
		// whatever their subIDs.
		if (!this.isMe() || !other.isMe()) {
			if (!this.isMe() && !other.isMe() && this.realmGet$subID() == other.realmGet$subID()) {
				return true;
			}

			return false;
		} else {
			return this.realmGet$subID() == other.realmGet$subID();
		}
	}

	/**
	 * The like value is a String, not a boolean, despite the is prefix.
	 */
	public final String isLike() {
		return this.realmGet$isLike();
	}

	public final void setLike(String isLike) {
		this.realmSet$isLike(isLike);
	}

	public final int getSubID() {
		return this.realmGet$subID();
	}

	public final void setSubID(int subID) {
		this.realmSet$subID(subID);
	}

	public final int getRead() {
		return this.realmGet$read();
	}

	public final void setRead(int read) {
		this.realmSet$read(read);
	}

	public final int getType() {
		return this.realmGet$type();
	}

	public final void setType(int type) {
		this.realmSet$type(type);
	}

	public final String getSubject() {
		return this.realmGet$subject();
	}

	public final void setSubject(String subject) {
		this.realmSet$subject(subject);
	}

	// Each bit set in mask replaces the matching argument with its default value.
	public MessageChatModel(long id, long threadID, String body, String typeMMS, long date, String linkMMS, int read,
			String isLike, int subID, int type, String subject, int mask, DefaultConstructorMarker marker) {
		// Example: mask 768 (bits 256 and 512) sets subID to NONE_SUB_ID and type to -1. Mask 4
		// nulls only body.
		this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? 0L : threadID, (mask & 4) != 0 ? null : body,
				(mask & 8) != 0 ? null : typeMMS, (mask & 16) != 0 ? 0L : date, (mask & 32) != 0 ? null : linkMMS,
				(mask & 64) != 0 ? 0 : read, (mask & 128) != 0 ? null : isLike, (mask & 256) != 0 ? NONE_SUB_ID : subID,
				(mask & 512) != 0 ? -1 : type, (mask & 1024) != 0 ? null : subject);
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	public MessageChatModel() {
		// 2047 sets all eleven bits, so the zeros passed for subID and type become -1. Every other
		// field becomes 0 or null.
		this(0L, 0L, (String) null, (String) null, 0L, (String) null, 0, (String) null, 0, 0,
			(String) null, 2047, (DefaultConstructorMarker) null);
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}
}
