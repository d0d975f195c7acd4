/*
 * Wraps one MediaPlayer and mirrors its lifecycle in the volatile state field. Most operations
 * record themselves as the current command, then ask PlayerCommand.isAllowedIn whether the state
 * permits them, and throw IllegalStateException or return a default when it doesn't. The player's
 * prepared, completion and error callbacks go through forwarder objects, which move the state
 * before calling client listeners. Calls follow the player's order: setDataSource in IDLE,
 * prepareAsync, then start, pause, seekTo and stop. resetPlayer returns to IDLE, while release and
 * recreate end the current player. For network paths, a seek offset and clock estimate the
 * position while the player reports 0.
 */
package com.mivorio.dev220552.app305530;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class PlayerController {
    DataSourceType dataSourceType = DataSourceType.NONE;
    String dataSource = "";
    private CommandListener commandListener;
    /**
     * seekOffsetMillis is the position known at the last seek or pause. seekStartMillis is the
     * wall-clock time playback has run on from that offset, or 0 while the clock is stopped.
     */
    long seekOffsetMillis;
    long seekStartMillis;
    /**
     * setDataSource(String) sets this from isNetworkSource. The descriptor form clears it, and so
     * does the first nonzero position the player reports.
     */
    boolean trackSeek;
    MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    MediaPlayer.OnInfoListener infoListener;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    PlayerHolder playerHolder;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private StateListener stateListener;
    /**
     * The forwarders are created once and reattached to every new MediaPlayer in recreate, so the
     * client's prepared, completion and error listeners keep working after a player swap.
     */
    private MediaPlayer.OnPreparedListener forwardPrepared = new PreparedForwarder(this);
    private MediaPlayer.OnCompletionListener forwardCompletion = new CompletionForwarder(this);
    private MediaPlayer.OnErrorListener forwardError = new ErrorForwarder(this);
    /**
     * Both fields are volatile, so a state written by a forwarder callback on one thread is seen
     * by reads on another.
     */
    volatile PlayerState state = PlayerState.IDLE;
    volatile PlayerCommand command = PlayerCommand.NONE;

    MediaPlayer player = new MediaPlayer();

    PlayerController() {
        this.player.setOnPreparedListener(this.forwardPrepared);
        this.player.setOnCompletionListener(this.forwardCompletion);
        this.player.setOnErrorListener(this.forwardError);
    }

    private boolean isPreparing() {
        return this.state == PlayerState.PREPARING;
    }

    /**
     * Replaces the player and resets the state, command, source and seek offsets. After release
     * the field is null, so neither branch releases anything; trackSeek keeps its value until the
     * next setDataSource.
     */
    public final void recreate() {
        // While preparing, the old player is released on a separate thread.
        if (isPreparing()) {
            new Thread(new MediaPlayerReleaser(this.player)).start();
        } else if (this.player != null) {
            this.player.release();
        }

        this.player = new MediaPlayer();
        setState(PlayerState.IDLE);
        this.command = PlayerCommand.NONE;
        this.dataSourceType = DataSourceType.NONE;
        this.dataSource = "";
        this.seekStartMillis = this.seekOffsetMillis = 0L;
        // The three forwarders are always attached, and each optional listener is attached only
        // when it is set.
        this.player.setOnPreparedListener(this.forwardPrepared);
        this.player.setOnCompletionListener(this.forwardCompletion);
        this.player.setOnErrorListener(this.forwardError);
        if (this.bufferingUpdateListener != null) {
            this.player.setOnBufferingUpdateListener(this.bufferingUpdateListener);
        }

        if (this.infoListener != null) {
            this.player.setOnInfoListener(this.infoListener);
        }

        if (this.seekCompleteListener != null) {
            this.player.setOnSeekCompleteListener(this.seekCompleteListener);
        }

        if (this.videoSizeChangedListener != null) {
            this.player.setOnVideoSizeChangedListener(this.videoSizeChangedListener);
        }

    }

    public final void setVolume(float leftVolume, float rightVolume) {
        // The command is recorded before the check, so it stays recorded even when the call
        // throws.
        setCommand(PlayerCommand.SET_VOLUME);
        if (isCommandAllowed(PlayerCommand.SET_VOLUME)) {
            this.player.setVolume(leftVolume, rightVolume);
        } else {
            throw new IllegalStateException();
        }
    }

    public final void seekTo(int msec) {

        setCommand(PlayerCommand.SEEK_TO);
        if (isCommandAllowed(PlayerCommand.SEEK_TO)) {
            this.player.seekTo(msec);
            // For a network source, the seek target is remembered. The clock starts now only when
            // already playing; otherwise start() starts it. For example, seekTo(30000) while
            // STARTED, followed by a 0 report 5000 ms later, estimates 35000.
            if (this.trackSeek) {
                this.seekOffsetMillis = msec;
                this.seekStartMillis = this.state == PlayerState.STARTED
                        ? System.currentTimeMillis()

                        : 0;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    final void setCommand(PlayerCommand command) {
        if (command.isValid()) {

            this.command = command;
        }

    }

    final void setState(PlayerState state) {
        if (state != this.state) {
            this.state = state;
        }
    }

    public final void setDataSource(String dataSource) throws IOException {
        this.setCommand(PlayerCommand.SET_DATA_SOURCE);
        // Only IDLE is accepted here, whatever isAllowedIn says, and a rejected call leaves the
        // state as it was.
        if (this.state != PlayerState.IDLE) {
            throw new IllegalStateException();
        } else {
            try {
                this.player.setDataSource(dataSource);
                this.dataSourceType = DataSourceType.PATH_OR_URL;
                this.dataSource = dataSource;
                // The state and source are set before isNetworkSource runs, because it needs a
                // valid state and the PATH_OR_URL type. Its call to isValidState goes through
                // isPlaying, which may record IS_PLAYING as the command.
                this.setState(PlayerState.INITIALIZED);
                this.trackSeek = this.isNetworkSource();
            } catch (IllegalArgumentException e) {
                // Each failure marks ERROR and rethrows, so resetPlayer or recreate must bring the
                // state back to IDLE before another source is accepted.
                this.setState(PlayerState.ERROR);
                throw e;
            } catch (IllegalStateException e) {
                this.setState(PlayerState.ERROR);
                throw e;
            } catch (IOException e) {
                this.setState(PlayerState.ERROR);
                throw e;
            }

        }
    }

    /**
     * An asset's part of a file, given by its descriptor; allowed only in IDLE like the path form.
     */
    public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        this.setCommand(PlayerCommand.SET_DATA_SOURCE);
        if (this.state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            this.player.setDataSource(fd, offset, length);
        } catch (IOException | RuntimeException e) {
            this.setState(PlayerState.ERROR);
            throw e;
        }
        // The fields change only after the player accepts the descriptor. isNetworkSource is false
        // for this type anyway, so trackSeek is simply set off.
        this.dataSourceType = DataSourceType.FILE_DESCRIPTOR;
        this.dataSource = "";
        this.trackSeek = false;
        this.setState(PlayerState.INITIALIZED);
    }

    /**
     * The prepared listener runs once the source is ready.
     */
    public final void prepareAsync() {
        this.setCommand(PlayerCommand.PREPARE_ASYNC);
        if (!this.isCommandAllowed(PlayerCommand.PREPARE_ASYNC)) {
            throw new IllegalStateException();
        }
        // PREPARING is set before the call, so a PREPARED written by the callback is not
        // overwritten afterwards. release and recreate test for PREPARING to choose the threaded
        // release.
        this.setState(PlayerState.PREPARING);
        this.player.prepareAsync();
    }

    public final void start() {
        this.setCommand(PlayerCommand.START);
        if (!this.isCommandAllowed(PlayerCommand.START)) {
            throw new IllegalStateException();
        }
        this.player.start();
        // A paused estimate runs on from its offset once playback resumes.
        if (this.trackSeek && this.seekOffsetMillis > 0L) {
            // For example, a pause leaves the offset at 40000 and playback starts at time T; a 0
            // report at T+2000 then estimates 42000.
            this.seekStartMillis = System.currentTimeMillis();
        }
        this.setState(PlayerState.STARTED);
    }

    public final void stop() {
        this.setCommand(PlayerCommand.STOP);
        if (!this.isCommandAllowed(PlayerCommand.STOP)) {
            throw new IllegalStateException();
        }
        this.player.stop();
        this.setState(PlayerState.STOPPED);
    }

    /**
     * Milliseconds, or -1 when the player has no prepared source.
     */
    public final int getDuration() {
        this.setCommand(PlayerCommand.GET_DURATION);
        return this.isCommandAllowed(PlayerCommand.GET_DURATION) ? this.player.getDuration() : -1;
    }

    public final void setLooping(boolean looping) {
        this.setCommand(PlayerCommand.SET_LOOPING);
        if (!this.isCommandAllowed(PlayerCommand.SET_LOOPING)) {
            throw new IllegalStateException();
        } else {
            this.player.setLooping(looping);
        }
    }

    public final boolean isValidState() {
        // STARTED counts only through isPlaying, which asks the player. Any other state not listed
        // counts only if isPlaying returns true.
        return this.isPlaying()
                || this.isPaused()
                || this.state == PlayerState.INITIALIZED
                || this.state == PlayerState.PREPARING
                || this.state == PlayerState.PREPARED
                || this.state == PlayerState.PLAYBACK_COMPLETED;
    }

    public final boolean isCommandAllowed(PlayerCommand command) {
        // The whole state table lives in PlayerCommand; this only passes in the current state.
        return command.isAllowedIn(this.state);
    }

    public final boolean isNetworkSource() {
        String dataSource;
        if (this.isValidState() && this.dataSourceType == DataSourceType.PATH_OR_URL) {
            dataSource = this.dataSource;
            // Tests for an http:, https: or rtsp: prefix, ignoring case. The length guards keep
            // substring from throwing, so the four-character "rtsp" fails the guard and gives
            // false.
            if (dataSource != null

                    && (dataSource.length() > 4 && "http:".equalsIgnoreCase(dataSource.substring(0, 5))
                    || dataSource.length() > 5 && "https:".equalsIgnoreCase(dataSource.substring(0, 6))
                    || dataSource.length() > 4 && "rtsp:".equalsIgnoreCase(dataSource.substring(0, 5)))) {
                return true;
            }
        }

        return false;
    }

    public final boolean isFileSource() {

        String dataSource;
        // Uses the same guards for a file: prefix, and "FILE:/x" also matches because the compare
        // ignores case.
        return this.isValidState()
                && this.dataSourceType == DataSourceType.PATH_OR_URL
                && (dataSource = this.dataSource) != null
                && dataSource.length() > 4
                && "file:".equalsIgnoreCase(dataSource.substring(0, 5));
    }

    public final boolean isPlaying() {
        this.setCommand(PlayerCommand.IS_PLAYING);
        // Returns false without asking the player when the state disallows IS_PLAYING.
        return this.isCommandAllowed(PlayerCommand.IS_PLAYING) ? this.player.isPlaying() : false;
    }

    public final boolean isPaused() {
        return this.state == PlayerState.PAUSED;
    }

    public final void pause() {

        this.setCommand(PlayerCommand.PAUSE);
        if (this.isCommandAllowed(PlayerCommand.PAUSE)) {
            this.player.pause();
            // Folds the running time into the offset and stops the clock. For example, offset
            // 30000 with the clock started at T, paused at T+5000, gives offset 35000 and start 0.
            if (this.trackSeek && this.seekStartMillis > 0L) {
                this.seekOffsetMillis += System.currentTimeMillis()
                        - this.seekStartMillis;
                this.seekStartMillis = 0L;
            }

            this.setState(PlayerState.PAUSED);
        } else {
            throw new IllegalStateException();
        }
    }

    public final void resetPlayer() {
        // There is no permission check here: the player is reset in any state, and dataSourceType
        // and dataSource keep their values until the next setDataSource.
        this.setCommand(PlayerCommand.RESET);
        this.player.reset();
        if (this.trackSeek) {
            this.seekStartMillis = this.seekOffsetMillis = 0L;
        }
        this.setState(PlayerState.IDLE);
    }

    public final synchronized void release() {
        // PREPARING must be read before setState(RELEASING) changes it. Afterwards the field is
        // null until recreate installs a new player.
        boolean preparing = this.isPreparing();
        this.setCommand(PlayerCommand.RELEASE);
        this.setState(PlayerState.RELEASING);
        if (preparing) {
            new Thread(new MediaPlayerReleaser(this.player)).start();
        } else {
            this.player.release();
        }
        this.setState(PlayerState.RELEASED);
        this.player = null;
    }

    public final int getCurrentPosition() {
        this.setCommand(PlayerCommand.GET_CURRENT_POSITION);
        int res = 0;
        if (isCommandAllowed(PlayerCommand.GET_CURRENT_POSITION)) {
            // Network sources fall back on the estimate only while the player still reports 0.
            if (this.trackSeek) {
                res = this.player.getCurrentPosition();
                if (res == 0) {
                    // Position reported as 0: estimate it from the last seek target and the elapsed time.
                    if (this.seekOffsetMillis > 0L || this.seekStartMillis > 0L) {
                        // For example, offset 30000 with the clock stopped gives 30000, and with
                        // the clock started 2000 ms ago gives 32000. The long sum is cast to int.
                        res = (int) (this.seekOffsetMillis + (

                                this.seekStartMillis > 0L
                                        ? System.currentTimeMillis()
                                        - this.seekStartMillis
                                        : 0L));
                    }
                } else {

                    // The first nonzero report ends tracking for this source, so later calls read
                    // the player directly.
                    this.seekStartMillis = this.seekOffsetMillis = 0L;
                    this.trackSeek = false;
                }
            } else {

                res = this.player.getCurrentPosition();
            }
        }

        // The result is 0 when the state disallows the query.
        return res;
    }
}
