/*
 * Payload type with no fields of its own, used as ExtraMessage's content.
 */
package qsbk.app.live.model;

public class EmptyContent extends LiveBaseContent{
}
