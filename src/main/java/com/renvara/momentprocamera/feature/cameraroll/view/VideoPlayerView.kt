/*
 * Plays one local video file, taken from albumItem.path, with ExoPlayer inside an inflated layout
 * that has its own play/pause overlay and a "lighting" toggle for the controls. After inflation,
 * initView builds a shared bandwidth meter, the data source factory and the overlay touch
 * handling. Layout passes call initializePlayerView, which finds the player view and attaches a
 * one-shot hook that sizes it for orientation and for anamorphic desqueezing. Each
 * initializePlayer call creates a fresh player and restores any position and play state saved by
 * releasePlayer. Play-state events from the player then drive the lighting and the button
 * visibility.
 */
package com.renvara.momentprocamera.feature.cameraroll.view

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.crashlytics.android.Crashlytics
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.util.Util
import com.renvara.base.utils.android.Logger
import com.renvara.base.utils.android.view.BaseRelativeLayoutCustomView
import app.ui.helper.ViewHider
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.AlbumItem
import com.renvara.momentprocamera.thirdparty.cameraroll.widget.CustomPlayerView
import java.io.File

/**
 * Video player view.
 */
class VideoPlayerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
): BaseRelativeLayoutCustomView(context, attrs, defStyleAttr) {

  /**
   * Told about lighting changes only when lighting is called with notifyListener true; destroy
   * sets it to null.
   */
  var listener: Listener? = null

  /**
   * Must be set before initializePlayer, because its path is the only media source; with a null
   * path the player is created but never prepared.
   */
  var albumItem: AlbumItem? = null
  private var playStateListener: PlayerEventListener? = null
  private var playerView: CustomPlayerView? = null
  private var player: SimpleExoPlayer? = null
  /**
   * Set when playback ends; the next showUI that is not blocked by videoEnded shows the pause
   * button even when paused, then clears this flag.
   */
  private var forceShowPause = false
  /**
   * True from STATE_ENDED until the next STATE_BUFFERING, such as after restart seeks; while it is
   * true, showUI always shows the play button.
   */
  private var videoEnded = false
  private var mediaDataSourceFactory: DataSource.Factory? = null
  private var trackSelector: DefaultTrackSelector? = null

  /**
   * Copied into every new player's playWhenReady; releasePlayer saves the old player's flag here,
   * so a reset keeps playing if it was playing.
   */
  private var shouldAutoPlay = false
  private var bandwidthMeter: BandwidthMeter? = null
  private var playButton: ImageView? = null
  private var pauseButton: ImageView? = null
  /**
   * Snapshot taken by updateStartPosition; initializePlayer seeks to
   * currentWindow/playbackPosition unless currentWindow is -1.
   */
  private var playWhenReady = false
  private var currentWindow = 0
  private var playbackPosition = 0L

  private var isAnamorphic = false
  private var videoRecordedLandscape = false
  /**
   * Captured once, on the first calculateViewDimensions call, and then reused for every later
   * orientation change.
   */
  private var originalWidth = 0
  private var originalHeight = 0
  private var intendedWidth = 0
  private var intendedHeight = 0
  /**
   * Becomes true only once R.id.player_view is found, which stops layoutChildren from retrying.
   */
  private var layoutInitialized = false
  private var viewHiderHelper: ViewHider? = null

  override val resId: Int
    get() = R.layout.view_video_player

  /**
   * Children are not positioned here; every layout pass retries initializePlayerView until the
   * player view exists.
   */
  override fun layoutChildren(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    if (!layoutInitialized) {
      initializePlayerView()
    }
  }

  override fun onInflated() {
    super.onInflated()
    initView()
  }

  private fun initView() {
    playWhenReady = false
    currentWindow = 0
    playbackPosition = 0L
    shouldAutoPlay = false
    bandwidthMeter = DefaultBandwidthMeter()

    val userAgent = Util.getUserAgent(context, resources.getString(R.string.app_name))

    // The same meter instance is passed to the track selection in initializePlayer, so adaptive
    // track selection sees the transfers measured here.
    mediaDataSourceFactory = DefaultDataSourceFactory(context, userAgent, bandwidthMeter as TransferListener<DataSource>)

    // ACTION_DOWN is consumed so that ACTION_UP is delivered later; every other action returns
    // false and is not handled.
    findViewById<View>(R.id.exo_overlay).setOnTouchListener { view, event ->
      if (event.action == MotionEvent.ACTION_DOWN) {
        return@setOnTouchListener true
      }

      if (event.action == MotionEvent.ACTION_UP) {
        val buttonFrame = Rect()
        // The hit rect is in the play button's parent coordinates, which is why the touch point
        // may need shifting below.
        playButton!!.getHitRect(buttonFrame)
        var x = event.x
        var y = event.y
        // The anamorphic player is centered inside this view, so shift the touch point by its margin
        if (isAnamorphic) {
          // Example: view width 1080 and player width 900 give x += 90.
          x += (this@VideoPlayerView.width - playerView!!.width) / 2
          y += (this@VideoPlayerView.height - playerView!!.height) / 2
        }

        // A tap on the play button toggles playback; any other tap flips the lighting and notifies
        // the listener.
        if (buttonFrame.contains(x.toInt(), y.toInt())) {
          playPauseClickListener.onClick(view)
        } else {
          Logger.debug(javaClass.simpleName, "Player Calling Lighting method from INIT")
          lighting(!isLightsUp())
        }
        return@setOnTouchListener true
      }
      false
    }

    playButton = findViewById(R.id.exo_play)
    pauseButton = findViewById(R.id.exo_pause)

    findViewById<ViewGroup>(R.id.exo_player_progress_container)
  }

  /**
   * Always builds a new player and listener, so callers check isPlayerReady first, and resetPlayer
   * releases first. The view is hidden while this runs and shown 500 ms later.
   */
  fun initializePlayer(afterInit: () -> Unit = {}) {
    Logger.debug(javaClass.simpleName, "Initializing video player..")

    if (playerView == null) {
      initializePlayerView()
    }

    val currentPlayerView = playerView
    if (currentPlayerView != null) {
      viewHiderHelper?.hide()

      val videoTrackFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
      trackSelector = DefaultTrackSelector(videoTrackFactory)
      val initializedPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector)
      player = initializedPlayer

      val newPlayStateListener = PlayerEventListener()
      playStateListener = newPlayStateListener
      initializedPlayer.addListener(newPlayStateListener)

      initializedPlayer.playWhenReady = shouldAutoPlay
      Logger.debug(javaClass.simpleName, "Initialized with file path ${albumItem?.path}")

      val videoPlaybackUrl = albumItem?.path
      if (videoPlaybackUrl != null) {
        try {
          determineAnamorphic(videoPlaybackUrl)
          determineVideoOrientation()
          val uriVideo = Uri.fromFile(File(videoPlaybackUrl))

          val mediaSource = ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uriVideo)
          // With a start position, the player seeks first and prepare is told not to reset the
          // position, so the saved spot survives.
          val haveStartPosition = this.currentWindow != -1

          val currentPlayer = player

          if (currentPlayer != null) {
            currentPlayerView.postDelayed({ viewHiderHelper?.show() }, 500L)

            // The posted block runs on a later main-thread turn. It seeks, attaches the view,
            // prepares, and only then calls afterInit.
            currentPlayerView.post {
              if (haveStartPosition) {
                currentPlayer.seekTo(this.currentWindow, this.playbackPosition)
              }

              currentPlayerView.setPlayer(currentPlayer)
              currentPlayer.prepare(mediaSource, !haveStartPosition, false)

              afterInit()
            }
          }
        } catch (e: Exception) {
          // On failure the new player stays assigned but unprepared, so isPlayerReady still
          // reports true.
          Crashlytics.logException(e)
          Logger.error(javaClass.simpleName, "Failed to load file and initialize player", e)
        }
      }
    }
  }

  // Anamorphic recordings are marked by this file name prefix
  private fun determineAnamorphic(videoPlaybackUrl: String) {
    isAnamorphic = videoPlaybackUrl.contains("VID_A_")
  }

  /**
   * Release saves position and play state, so the new player resumes where the old one stopped.
   */
  fun resetPlayer(afterInit: () -> Unit = {}) {
    releasePlayer()
    initializePlayer(afterInit)
  }

  /**
   * Only ensures a player exists and does not change playWhenReady; playback starts only if
   * shouldAutoPlay was carried over.
   */
  fun resume() {
    if (!isPlayerReady()) {
      initializePlayer()
    }
    Logger.debug(javaClass.simpleName, "Resuming exo player $player")
  }

  /**
   * Creates a player if none exists, so that the pause state applies to it.
   */
  fun pause() {
    if (!isPlayerReady()) {
      initializePlayer()
    }
    playWhenReady = false
    player?.playWhenReady = playWhenReady
    Logger.debug(javaClass.simpleName, "Pausing exo player $player")
  }

  /**
   * Does nothing without a player. The snapshot and shouldAutoPlay must be taken before release,
   * because release discards the player state.
   */
  fun releasePlayer() {
    val currentPlayer = player
    if (currentPlayer != null) {
      updateStartPosition()
      shouldAutoPlay = currentPlayer.playWhenReady
      player?.release()
      player = null
      trackSelector = null
      Logger.debug(javaClass.simpleName, "Destroyed exo player $player")
    }
  }

  /**
   * releasePlayer runs first, because it still needs player to save the state before the
   * references are cleared.
   */
  fun destroy() {
    Logger.debug(javaClass.simpleName, "Destroying exo player $player")

    releasePlayer()
    listener = null
    pauseButton = null
    playButton = null
    playerView = null
    bandwidthMeter = null
    trackSelector = null
    player = null
    mediaDataSourceFactory = null
  }

  /**
   * Reads the visibility of the controller container's parent as the current lighting state.
   */
  fun isLightsUp() = (findViewById<ConstraintLayout>(R.id.exo_player_container).parent as View).visibility == View.VISIBLE
  private fun isPlayerReady() = player != null

  /**
   * Does nothing without a player. An ended video restarts from zero, a playing one pauses, and
   * anything else plays.
   */
  private val playPauseClickListener = View.OnClickListener {
    val currentPlayer = player
    if (currentPlayer != null) {
      if (currentPlayer.playbackState == Player.STATE_ENDED) {
        restart()
      } else if (currentPlayer.playWhenReady) {
        pause()
      } else {
        play()
      }
    }
  }

  private fun showExoController() {
    playerView?.showController()
  }

  private fun hideExoController() {
    playerView?.hideController()
  }

  /**
   * READY hides the controls while playing and shows them while paused, without notifying; a null
   * player counts as playing. ENDED forces the controls on with the play button.
   */
  private inner class PlayerEventListener : Player.DefaultEventListener() {
    override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) {
      when (state) {
        Player.STATE_IDLE -> Logger.debug(javaClass.simpleName, "Player IDLE")
        Player.STATE_BUFFERING -> {Logger.debug(javaClass.simpleName, "Player BUFFERING"); videoEnded = false}
        Player.STATE_READY -> {
          Logger.debug(javaClass.simpleName, "Player READY")
          lighting(!(player?.playWhenReady ?: true), false)
        }
        Player.STATE_ENDED -> {

          Logger.debug(javaClass.simpleName, "Player ENDED")
          forceShowPause = true
          lighting(true, false)
          showPlayButton()
          videoEnded = true
        }
      }
    }
  }

  /**
   * The controller auto-shows and stays visible on touch. The first aspect-ratio report adds a
   * global-layout listener. It sizes the view once, then removes itself and the aspect listener.
   */
  private fun initializePlayerView() {
    Logger.debug(javaClass.simpleName, "Initializing video player view..")

    playerView = findViewById(R.id.player_view)
    playerView?.let {
      layoutInitialized = true
      viewHiderHelper = ViewHider(it)
      it.setControllerAutoShow(true)
      it.setControllerHideOnTouch(false)
      it.post {
        it.showController()
        it.requestFocus()
        it.setAspectRatioListener { targetAspectRatio: Float, naturalAspectRatio: Float, aspectRatioMismatch: Boolean ->
          Logger.debug(
            javaClass.simpleName,
            String.format("Aspect ratio update w,h=(%s,%s) target=%s natural=%s mismatch=%s", it.width, it.height, targetAspectRatio, naturalAspectRatio, aspectRatioMismatch)
          )
          it.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
              Logger.debug(javaClass.simpleName, String.format(" w,h new intendedWidth=%d; new intendedHeight=%d", it.width, it.height))
              configureViewPlayerDimensions(isLandscape())
              it.viewTreeObserver.removeOnGlobalLayoutListener(this)
              it.setAspectRatioListener(null)
            }
          })
        }
      }
    }
  }

  /**
   * Compares the parent's width and height; with no parent, 0 > 0 is false, so portrait is
   * assumed.
   */
  private fun isLandscape() =
    ((playerView?.parent as View?)?.width ?: 0) > ((playerView?.parent as View?)?.height ?: 0)

  /**
   * Order matters: anamorphicDesqueezing reads the intended dimensions just computed, and refresh
   * runs after all sizes are set.
   */
  fun configureViewPlayerDimensions(landscape: Boolean) {
    Logger.debug(javaClass.simpleName, "Configure View Player landscape: $landscape")

    calculateViewDimensions(landscape)
    setResizeMode()
    anamorphicDesqueezing()
    refresh()
  }

  private fun anamorphicDesqueezing() {
    // Example: landscape anamorphic with intendedWidth 1920 gives a video height of 1920 / 2.36 =
    // 813.56, truncated to 813.
    val anamorphScaleRatio = 2.36
    if (isAnamorphic) {
      if (videoRecordedLandscape) {
        playerView?.layoutParams?.width = intendedWidth

        val videoHeight = ((intendedWidth) / anamorphScaleRatio).toInt()
        playerView?.setVideoHeight(videoHeight)
      } else {
        playerView?.layoutParams?.height = intendedHeight
        val videoWidth = ((intendedHeight) / anamorphScaleRatio).toInt()
        playerView?.setVideoWidth(videoWidth)
      }
    }

    // Invalidated in both branches, so non-anamorphic videos also redraw after a resize.
    val videoSurfaceView = playerView?.getVideoSurfaceView()
    videoSurfaceView?.invalidate()
  }

  private fun setResizeMode() {
    // Anamorphic video fills the explicitly set dimensions even when that distorts it; other video
    // fits inside and keeps its aspect ratio.
    if (isAnamorphic) {
      playerView?.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
    } else {
      playerView?.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
    }
  }

  private fun calculateViewDimensions(landscape: Boolean) {
    // A zero width means not yet captured. The player view size is used, or this view's size if
    // the player view is null.
    if (originalWidth == 0) {
      originalWidth = playerView?.width ?: width
      originalHeight = playerView?.height ?: height
    }

    // Example: original 1080x1920, landscape gives 1920x1080 and portrait gives 1080x1920.
    if (landscape) {
      intendedWidth = Math.max(originalWidth, originalHeight)
      intendedHeight = Math.min(originalWidth, originalHeight)
    } else {
      intendedWidth = Math.min(originalWidth, originalHeight)
      intendedHeight = Math.max(originalWidth, originalHeight)
    }
    Logger.debug(javaClass.simpleName, "New dimensions (${intendedWidth}, ${intendedHeight})")
  }

  private fun determineVideoOrientation() {
    try {
      videoRecordedLandscape = albumItem?.isLandscape(context) ?: false
    } catch (e: Throwable) {
      Logger.error(javaClass.simpleName, "Failed to determine video orientation", e)
    }
  }

  private fun updateStartPosition() {
    // Does nothing without a player, so the last saved values remain.
    player?.let {
      playbackPosition = it.currentPosition
      currentWindow = it.currentWindowIndex
      playWhenReady = it.playWhenReady
    }
  }

  private fun showPlayButton() {
    playButton?.visibility = View.VISIBLE
    pauseButton?.visibility = View.GONE
  }

  private fun showPauseButton() {
    playButton?.visibility = View.GONE
    pauseButton?.visibility = View.VISIBLE
  }

  /**
   * With on false nothing changes; the buttons keep their current visibility.
   */
  private fun showUI(on: Boolean) {
    if (on) {
      if (videoEnded || (player?.playWhenReady != true && !forceShowPause)) {
        showPlayButton()
      } else {
        forceShowPause = false
        showPauseButton()
      }
    }
  }

  /**
   * Callers from player events pass false, so only user taps reach the listener.
   */
  fun lighting(on: Boolean, notifyListener: Boolean = true) {
    Logger.debug(javaClass.simpleName, "Player Lighting up $on notify listener $notifyListener")
    if (on) {
      showExoController()
      showUI(true)
    } else {
      hideExoController()
      showUI(false)
    }

    if (notifyListener) {
      listener?.onLightingChanged(on)
    }
  }

  private fun play() {
    if (!isPlayerReady()) {
      initializePlayer()
    }
    playWhenReady = true
    player?.playWhenReady = playWhenReady
    Logger.debug(javaClass.simpleName, "Playing exo player $player")
  }

  /**
   * Seeks to position 0 of the current window, then plays, which also clears videoEnded through
   * the buffering state.
   */
  private fun restart() {
    Logger.debug(javaClass.simpleName, "Restarting exo player $player")
    if (!isPlayerReady()) {
      initializePlayer()
    }
    player?.seekTo(0L)
    play()
  }

  /**
   * Implemented by the host to react when the controls are shown or hidden.
   */
  interface Listener {
    fun onLightingChanged(on: Boolean)
  }
}
