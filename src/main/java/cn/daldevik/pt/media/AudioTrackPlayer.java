package cn.daldevik.pt.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import cn.daldevik.pt.utils.FileUtils;
import cn.daldevik.pt.utils.SLog;

/**
 * Plays a whole in-memory PCM buffer through a streaming AudioTrack, feeding it from a background
 * thread one minimum-buffer-sized chunk at a time.
 */
public class AudioTrackPlayer {
	
	private static final String TAG = "AudioPlayer";
	
	//Audio parameter
	public class AudioParam{
		
		int mFrequency;
		
		int mChannel;
		
		int mSampBit;
	}
	
	public interface OnCompletionListener {
		void onCompletion();
	}
	
	private AudioParam		mAudioParam;
	private AudioTrack		mAudioTrack;	//Audio Player
	
	private byte[]			mData;			//byte read from Audio
	private boolean			mBReady = false;
	private volatile boolean	mThreadExitFlag = false;			
	private volatile PlayAudioThread mPlayAudioThread;
	private int				mPrimePlaySize = 0;
	private int				mPlayOffset = 0;

	private OnCompletionListener mOnCompletionListener;


	public AudioTrackPlayer( AudioParam param){
		setAudioParam( param );
	}



	public void setAudioParam( AudioParam param ){
		
		mAudioParam = param;
	}
	
	public void setDataSource( byte[] data ){
		
		mData = data;
	}
	
	/**
	 * 设置设备音频存储数据
	 */
	public void setDataSource( String filePath ) {
		
		mData = FileUtils.getFileBytes(filePath);
	}

	/*
	 * prepare the player for playback.
	 */
	public boolean prepare() {
		
		boolean bInitRet = true;
		
		// With no data there is nothing to play, so prepare fails and no track is created.
		if ( null == mData ){
			
			bInitRet = false;
		}else{
			
			try {
				
				// mBReady keeps a repeated prepare from creating a second track; audioStop clears
				// it so the next prepare builds a fresh one.
				if (false == mBReady) {
					
					createAudioTrack();
				
					mBReady = true;
				}
				
			} catch (Exception e) {
				
				bInitRet = false;
				e.printStackTrace();
			}
		}
			
			return bInitRet;
	}

	private void createAudioTrack() throws Exception{

		// With no parameters set, playback uses 44100 Hz, stereo, 16-bit PCM.
		if ( null == mAudioParam ){
		
			mAudioParam = new AudioParam();
			mAudioParam.mFrequency = 44100;
			mAudioParam.mChannel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			mAudioParam.mSampBit = AudioFormat.ENCODING_PCM_16BIT;
		}
		
		// The minimum buffer size is also the chunk size the play thread writes per pass.
		int bufferSizeInBytes = AudioTrack.getMinBufferSize( mAudioParam.mFrequency, mAudioParam.mChannel, mAudioParam.mSampBit);
		mPrimePlaySize = bufferSizeInBytes;
		SLog.d(TAG,"mPrimePlaySize = " + mPrimePlaySize);

		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mAudioParam.mFrequency, mAudioParam.mChannel, 
				mAudioParam.mSampBit, bufferSizeInBytes, AudioTrack.MODE_STREAM);

	}
	
	private void startThread(){
		
		// Only one play thread runs at a time; audioStop drops the reference so a later play
		// starts a new thread.
		if ( null == mPlayAudioThread ){
			
			mThreadExitFlag	 = false;
			mPlayAudioThread = new PlayAudioThread();
			mPlayAudioThread.start();
		}
	}

	public void audioPlay() {
		
		// Nothing happens until prepare has succeeded.
		if ( false == mBReady )
			return;
		
		/**Control state*/
		mAudioTrack.play();
		
		/**start State*/
		startThread();
		
		/**get audio stream state*/
		// A short buffer may already be played and the track released by the play thread.
		getPlayState();

	}

	public void audioPause() {

		/**Control state*/
		if( null != mAudioTrack && AudioTrack.PLAYSTATE_PLAYING == mAudioTrack.getPlayState() )
			mAudioTrack.pause();
	}

	/**
	 * Stops and releases the track if it is playing or paused, and resets the play position.
	 * Returns true if the track was stopped.
	 */
	public synchronized boolean audioStop() {
		boolean stopped = false;
		if (mAudioTrack != null && (AudioTrack.PLAYSTATE_PLAYING == mAudioTrack.getPlayState() ||
				AudioTrack.PLAYSTATE_PAUSED == mAudioTrack.getPlayState()))
		{
			stopped = true;
			mAudioTrack.stop();
			mAudioTrack.release();
			// The play loop sees this flag and ends after its current pass.
			mThreadExitFlag = true;
			mPlayAudioThread = null;
			mBReady = false;
			mAudioTrack = null;
			mPlayOffset = 0;
		}
		return stopped;
	}

	public void setOnCompletionListener( OnCompletionListener onCompletionListener){
		mOnCompletionListener = onCompletionListener;
	}

	public int getPlayState(){
		if (mAudioTrack != null) {
			return mAudioTrack.getPlayState();
		}

		return AudioTrack.PLAYSTATE_STOPPED;
	}
	
	class PlayAudioThread extends Thread{
		
		// The thread keeps the track it was started with: audioStop on another thread clears the
		// field, and a released track only reports STOPPED and rejects writes.
		private final AudioTrack track = mAudioTrack;
		
		@Override
		public void run() {
			
			SLog.d(TAG,"PlayAudioThread run mPlayOffset = " + mPlayOffset);
			/**play*/
			while( false == mThreadExitFlag ){
				
				// While paused, poll once a second without writing, so the offset stays where the
				// pause left it.
				if ( AudioTrack.PLAYSTATE_PAUSED == track.getPlayState() ) {

					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue; //暂停中，等待恢复播放
				}

				try {
					// The last chunk may be shorter: 10000 bytes with a 4096-byte chunk are
					// written as 4096, 4096 and 1808.
					int writeSize = Math.min(mPrimePlaySize, mData.length - mPlayOffset);
					track.write(mData, mPlayOffset, writeSize);
					// Once stopped during the write, a new play may already run its own thread
					// from offset 0, so this thread ends without touching the offset.
					synchronized (AudioTrackPlayer.this) {
						if ( this != mPlayAudioThread )
							break;
						mPlayOffset += writeSize;
					}
				} catch ( Exception e ){
					e.printStackTrace();
					audioStop();
					if( mOnCompletionListener != null )
						mOnCompletionListener.onCompletion();
					break;
				}

				// At the end the thread stops and releases the track itself, then notifies the
				// listener on this thread.
				if( mPlayOffset >= mData.length  ){
					audioStop();
					if( mOnCompletionListener != null )
						mOnCompletionListener.onCompletion();
					break;
				}
					
		}
			
			SLog.d(TAG,"PlayAudioThread complete...");
		}
	};
	
}
