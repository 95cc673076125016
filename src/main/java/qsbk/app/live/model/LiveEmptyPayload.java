/*
 * Empty base type with no fields; LiveItemListMessage extends it.
 */
package qsbk.app.live.model;

public class LiveEmptyPayload {
}
