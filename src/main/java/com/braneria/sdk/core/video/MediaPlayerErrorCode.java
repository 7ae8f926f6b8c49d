/*
 * Maps the integer codes that MediaPlayer passes to an error listener onto named constants, so log
 * lines show names rather than numbers. toEnum checks each known MediaPlayer constant and returns
 * UNEXPECTED for anything else.
 */
package com.braneria.sdk.core.video;

import android.media.MediaPlayer;

enum MediaPlayerErrorCode {
	
	MEDIA_ERROR_UNKNOWN(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN),
	MEDIA_ERROR_SERVER_DIED(android.media.MediaPlayer.MEDIA_ERROR_SERVER_DIED),
	MEDIA_ERROR_IO(MediaPlayer.MEDIA_ERROR_IO),
	MEDIA_ERROR_MALFORMED(MediaPlayer.MEDIA_ERROR_MALFORMED),
	MEDIA_ERROR_UNSUPPORTED(MediaPlayer.MEDIA_ERROR_UNSUPPORTED),
	MEDIA_ERROR_TIMED_OUT(MediaPlayer.MEDIA_ERROR_TIMED_OUT),
	/**
	 * Fallback for every code toEnum does not list, stored with Integer.MIN_VALUE.
	 */
	UNEXPECTED(Integer.MIN_VALUE)	;	

	final int code;
	
	MediaPlayerErrorCode(int code) {
		this.code = code;
	}
	
	/**
	 * Switches on the platform constants rather than the stored code field. A value matching none
	 * of them returns UNEXPECTED, so the result is never null.
	 */
	public static MediaPlayerErrorCode toEnum(int code) {
		MediaPlayerErrorCode type;
		switch (code) {
		case android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN:
			type = MediaPlayerErrorCode.MEDIA_ERROR_UNKNOWN;
			break;
		case android.media.MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			type = MediaPlayerErrorCode.MEDIA_ERROR_SERVER_DIED;
			break;
		case android.media.MediaPlayer.MEDIA_ERROR_IO:
			type = MediaPlayerErrorCode.MEDIA_ERROR_IO;
			break;
		case android.media.MediaPlayer.MEDIA_ERROR_MALFORMED:
			type = MediaPlayerErrorCode.MEDIA_ERROR_MALFORMED;
			break;			
        case android.media.MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
            type = MediaPlayerErrorCode.MEDIA_ERROR_UNSUPPORTED;
            break;			
        case android.media.MediaPlayer.MEDIA_ERROR_TIMED_OUT:
            type = MediaPlayerErrorCode.MEDIA_ERROR_TIMED_OUT;
            break;			
        default:
            type = MediaPlayerErrorCode.UNEXPECTED;
            break;
		}
		return type;	
		
	}	

}
