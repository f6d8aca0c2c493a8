// Stand-in for the media SDK's audio effect manager; the engine only hands it out.
package com.tencent.liteav.audio;

public class TXAudioEffectManager {
}
