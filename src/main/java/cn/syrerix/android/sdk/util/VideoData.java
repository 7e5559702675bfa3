package cn.syrerix.android.sdk.util;

/**
 * A video handed to a player screen. Its only caller keeps it as a field and reads nothing from
 * it.
 */
public class VideoData {
}
