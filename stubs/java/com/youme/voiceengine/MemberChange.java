// Stand-in for the YouMe voice engine's channel member change entry (not served by any registry).
package com.youme.voiceengine;

public class MemberChange {
}
