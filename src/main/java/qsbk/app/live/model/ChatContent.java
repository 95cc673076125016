/*
 * Chat payload; ChatMessage stores the chat text in t and the point value in p.
 */
package qsbk.app.live.model;

public class ChatContent extends WalletContent {

    public String t;

    public long p;
}
