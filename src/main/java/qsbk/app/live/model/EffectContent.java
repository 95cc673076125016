/*
 * Payload holding one EffectInfo, g, whose r string EffectMessage returns as the effect URL.
 */
package qsbk.app.live.model;

public class EffectContent extends LiveBaseContent {
    public EffectInfo g;
}
