/*
 * A timeline video clip that renders one range of a source video. Source times startTime2 to
 * endTime2 map to clip time as (source - startTime2) / speed, and the timeline time adds
 * startTime. applyEffect must run first: it builds the thumbnail texture and the SurfaceTexture
 * and Surface on textureId, and it queues player creation. The first draw shows the thumbnail, and
 * later draws latch frames that an ExoPlayer or a VideoFrameDecoder pushes into that
 * SurfaceTexture. Player calls such as clamping, syncing, seeking, pausing and changing speed are
 * posted to TaskRunner, while drawing runs on the caller's thread, and deleteTexture tears all of
 * it down.
 */
package com.brirolio.imageeditor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLES20;
import android.view.Surface;

import com.brirolio.imageeditor.drawers.FrameRenderer;
import com.brirolio.imageeditor.ops.EditItem;
import com.brirolio.imageeditor.operation.EffectItem;
import com.brirolio.imageeditor.tasks.BlockingRunnable;
import com.brirolio.imageeditor.utils.BitmapUtils;
import com.brirolio.imageeditor.utils.GsonUtils;
import com.brirolio.imageeditor.utils.Logger;
import com.brirolio.imageeditor.utils.MediaUtils;
import com.brirolio.imageeditor.utils.TaskRunner;
import com.brirolio.imageeditor.utils.TextureManager;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

/**
 * A video clip that draws its first frame from a thumbnail texture, then from frames delivered
 * through surfaceTexture by the ExoPlayer or VideoFrameDecoder.
 */
public class VideoClip extends MediaClip {

    protected static final String TAG = "x0";
    protected transient SurfaceTexture surfaceTexture;
    protected transient Surface videoSurface;
    /**
     * -1 means no thumbnail texture. applyEffect creates it, and the first drawFrame deletes it
     * and resets this to -1.
     */
    protected transient int thumbnailTextureId = -1;
    /**
     * Switches drawFrame from the one-time thumbnail path to the SurfaceTexture path. Once true,
     * every later draw latches a new frame.
     */
    private transient boolean texturesDeleted = false;
    protected transient Bitmap thumbnail;
    protected transient SimpleExoPlayer player;
    protected transient VideoFrameDecoder decoder;
    /**
     * Source milliseconds per timeline millisecond. A source range of 4000 ms at speed 2 lasts
     * 2000 ms on the timeline.
     */
    protected float speed = 1f;
    protected String path;
    /**
     * Source range in milliseconds of the video file. Player positions are compared and seeked
     * against these values.
     */
    protected long startTime2, endTime2;
    /**
     * Holds the whole video duration given to the constructor; getVideoDuration returns it and it
     * is passed to thumbnail extraction.
     */
    protected float timeScale;
    protected int frameRate;
    /**
     * Lets syncPlayer act only if more than 100 ms have passed since its last resync.
     */
    private long lastSyncMillis = 0;
    /**
     * syncPlayer sets this after restarting playback and then skips further syncs while it stays
     * set. pausePlayer acts only while it is set, and both pausePlayer and seekPlayer clear it.
     */
    private transient boolean seeking = false;
    /**
     * Gson's fromJson in clone can build through this constructor, so transient fields keep their
     * initial values, such as thumbnailTextureId -1.
     */
    public VideoClip() {
    }

    public VideoClip(String videoPath, long startTime, long endTime, int width, int height, long sourceStartTime, long sourceEndTime, long videoDuration) {
        super(startTime, endTime);
        this.type = "TYPE_VIDEO";
        this.path = videoPath;
        this.imageWidth = width;
        this.imageHeight = height;
        this.startTime2 = sourceStartTime;
        this.endTime2 = sourceEndTime;
        this.timeScale = videoDuration;

        // The frame rate is read from the file at construction, so an unreadable path gives the
        // default 25.
        this.frameRate = readFrameRate();
        Logger.debug(TAG, "Frame Rate  = " + frameRate);
    }

    private int readFrameRate() {
        int defValue = 25;
        try {
            // Any exception from MediaUtils.getFrameRate is printed, and the method then returns
            // 25.
            return MediaUtils.getFrameRate(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * Shared by onRender and seek. The first call draws the thumbnail through drawVideo, and every
     * later call latches the latest SurfaceTexture frame and passes it to the three-argument
     * renderFrame.
     */
    private void drawFrame(boolean immediately, long progress, long timeline) {
        // the first frame is drawn from the thumbnail texture, which is released afterwards
        if (!texturesDeleted) {
            drawVideo(immediately, progress, timeline);

            // The texture is deleted only after drawVideo, because both of its passes sample
            // thumbnailTextureId.
            GLES20.glDeleteTextures(1, new int[]{thumbnailTextureId}, 0);
            thumbnailTextureId = -1;

            texturesDeleted = true;
        } else {
            updateTexture();
            renderFrame(immediately, progress, timeline);
        }
    }

    private void initPlayer() {
        // createPlayer runs on TaskRunner, so player may still be null when this returns, and
        // callers must tolerate that.
        TaskRunner.execute(this::createPlayer);
    }

    /**
     * Maps a source timestamp to clip progress and timeline time. Example: startTime2 1000, speed
     * 2, startTime 500, sourceTime 3000 gives progress 1000 and timeline 1500.
     */
    private void renderFrame(long sourceTime) {
        long progress = (long) ((sourceTime * 1f - startTime2) / speed);
        long timeline = (long) ((sourceTime * 1f - startTime2) / speed + startTime);
        drawFrame(true, progress, timeline);
        // The editor clock is set to the decoded frame's timeline time, so decoder output moves
        // the timeline while it decodes.
        EditorManager.getInstance().setCurrentTime(timeline);

        finishRender(true);
    }

    private void createPlayer() {
        try {
            // Several paths queue initPlayer (applyEffect, updateTexture, getTimeOffset,
            // drawFrame), and this early return keeps later queued calls from building a second
            // player.
            if (player != null) {
                return;
            }

            player = new SimpleExoPlayer.Builder(context).build();
            // Created here but driven from the render thread too (seek, play, release).
            player.setThrowsWhenUsingWrongThread(false);
            synchronized (player) {
                // The player renders into videoSurface, which applyEffect or startDecoder backs
                // with surfaceTexture on textureId.
                player.setVideoSurface(videoSurface);
                player.setSkipSilenceEnabled(false);
                player.setVideoScalingMode(2);

                player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))));
                // EXACT makes seeks land on the requested millisecond rather than a nearby sync
                // frame, which the range clamping relies on.
                player.setSeekParameters(SeekParameters.EXACT);
                player.setPlaybackParameters(player.getPlaybackParameters().withSpeed(speed));
                player.setVolume(EditorManager.getInstance().getVideoVolume());

                player.prepare();

                // The first decoded frame is at the start of the source range, not at the start of
                // the file.
                player.seekTo(startTime2);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void pausePlayer() {
        // This only acts after syncPlayer has restarted playback. It mutes as well as pauses, and
        // syncPlayer restores the editor's video volume.
        if (player != null && seeking) {
            player.pause();
            player.setVolume(0f);
            seeking = false;
        }
    }

    /**
     * Runs on TaskRunner's handler, and drawFrame(long) blocks until it finishes. The play, seek
     * and pause sequence puts the frame at startTime2 into the surface, and setting invalidated
     * makes drawFrame skip this on later calls.
     */
    private void startPlayback() {
        player.play();
        player.seekTo(startTime2);
        player.pause();

        invalidated = true;
    }

    /**
     * Keeps the player inside the source range: a position before startTime2 seeks to the start, a
     * stopped player is resumed, and a position past endTime2 seeks to the end and pauses. For
     * example, with a range of 1000 to 5000 and a position of 5200, it seeks to 5000 and pauses.
     */
    private void clampPosition() {
        if (player != null) {
            long pos = player.getCurrentPosition();
            if (pos < startTime2) {
                player.seekTo(startTime2);
            }
            if (!player.isPlaying()) {
                player.play();
            }
            // The position is read again because the seek and play above may have moved it.
            pos = player.getCurrentPosition();
            if (pos > endTime2) {
                player.seekTo(endTime2);
                player.pause();
            }
        }
    }

    private void syncPlayer() {
        if (player != null && !seeking && EditorManager.getInstance().isPlaying() && (System.currentTimeMillis() - lastSyncMillis) > 100) {
            player.setVolume(EditorManager.getInstance().getVideoVolume());

            // This is the inverse of renderFrame's mapping. With editor time 1500, startTime 500,
            // speed 2 and startTime2 1000, it gives 1000 + 1000 × 2 = 3000.
            long ts = (long) (startTime2 + (EditorManager.getInstance().getCurrentTime() - startTime) * speed);

            Logger.debug(TAG, "curPos = " + ts);

            player.seekTo(ts);
            player.setPlayWhenReady(true);
            player.setVolume(EditorManager.getInstance().getVideoVolume());
            lastSyncMillis = System.currentTimeMillis();
            seeking = true;
        }
    }

    private void seekPlayer(long progress) {
        if (player != null) {
            // Converts clip progress to a source position. Progress 1000 at speed 2 with
            // startTime2 1000 gives 3000. The player is left paused and seeking cleared, so the
            // next resume can resync.
            long pos = (long) (startTime2 + progress * speed);
            player.seekTo(pos);
            player.pause();
            seeking = false;
        }
    }

    private void setPlayerSpeed(float speed) {
        if (player != null) {
            player.setPlaybackParameters(player.getPlaybackParameters().withSpeed(speed));
        }
    }

    /**
     * Does nothing without a surface. It clears the input and output textures and then draws the
     * thumbnail into each in turn, inside a scissor box, after any background effect. Operations
     * and the transition are drawn last, while the output texture is still bound.
     */
    private void drawVideo(boolean immediately, long progress, long timeline) {
        if (surface == null) {
            return;
        }

        FrameRenderer frameRenderer = new FrameRenderer();

        if (transformed) {
            frameRenderer.setCrop(cropLeft, cropTop, cropRight, cropBottom);
        } else {
            frameRenderer.resetCrop();
        }

        // this is the video frame.
        surface.beginFrame();
        surface.bindTexture(surface.getInputTextureId());
        clearFrame();
        surface.bindTexture(surface.getOutputTextureId());
        clearFrame();

        // The layout is updated before the scissor box is computed, because the box reads the box
        // size and surface size.
        updateLayout(true);

        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        // The scissor origin is the pan fraction of the box size and its size is the surface size
        // scaled by zoom. For example, panX 0.1 with box width 1000 gives x 100, and zoomX 0.5
        // with surface width 1080 gives width 540.
        GLES20.glScissor((int) (panX * getBoxWidth()), (int) (panY * getBoxHeight()), (int) (getSurfaceWidth() * zoomX), (int) (getSurfaceHeight() * zoomY));
        surface.bindTexture(surface.getInputTextureId());

        // COLOUR and IMAGE draw their background through drawEffect. BLUR draws the frame across
        // the whole surface, scaled by renderScale, and then blurs it, creating blurFilter the
        // first time. Any other effect type draws no background.
        switch (effectType) {
            case COLOUR:
            case IMAGE:
                drawEffect(true);
                break;
            case BLUR: {
                frameRenderer.draw(thumbnailTextureId, 0, 0, getSurfaceWidth(), getSurfaceHeight(), true, scaleX * renderScale, scaleY * renderScale, offsetX, offsetY, this.rotation);
                if (blurFilter == null) {
                    initBlur();
                }
                blurFilter.render();
            }
        }

        // At 90 or 270 degrees the box width and height, and the left and bottom origin, are
        // passed swapped so that the rotated frame fills the box.
        if (rotation == 90 || rotation == 270) {
            frameRenderer.draw(thumbnailTextureId, this.bottom, this.left, getBoxHeight(), getBoxWidth(), true, scaleX, scaleY, offsetX, offsetY, rotation);
        } else {
            frameRenderer.draw(thumbnailTextureId, this.left, this.bottom, getBoxWidth(), getBoxHeight(), true, scaleX, scaleY, offsetX, offsetY, this.rotation);
        }

        surface.bindTexture(surface.getOutputTextureId());

        switch (effectType) {
            case COLOUR:
            case IMAGE:
                drawEffect(true);
                break;
            case BLUR: {
                frameRenderer.draw(textureId, 0, 0, getSurfaceWidth(), getSurfaceHeight(), true, scaleX * renderScale, scaleY * renderScale, offsetX, offsetY, this.rotation);
                if (blurFilter == null) {
                    initBlur();
                }
                blurFilter.render();
            }
        }

        if (rotation == 90 || rotation == 270) {
            frameRenderer.draw(thumbnailTextureId, this.bottom, this.left, getBoxHeight(), getBoxWidth(), true, scaleX, scaleY, offsetX, offsetY, this.rotation);
        } else {
            frameRenderer.draw(thumbnailTextureId, this.left, this.bottom, getBoxWidth(), getBoxHeight(), true, scaleX, scaleY, offsetX, offsetY, this.rotation);
        }

        updateOperations(timeline);
        // The transition is drawn after the operations, so it covers them.
        drawTransition(progress, timeline);
    }

    private void updateTexture() {
        if (surfaceTexture != null) {
            // Latches the newest frame the player or decoder has pushed. Without a SurfaceTexture,
            // player creation is queued instead and no frame is latched on this call.
            surfaceTexture.updateTexImage();
        } else {
            initPlayer();
        }
    }

    @Override
    public long getTimeOffset() {
        if (player == null) {
            initPlayer();
            // initPlayer creates the player on another thread; until it exists the clip is at its
            // start.
            return 0;
        }

        // Converts the player position to clip time. Position 3000 with startTime2 1000 and speed
        // 2 gives 1000.
        return (long) ((player.getCurrentPosition() - startTime2) / speed);
    }

    @Override
    public VideoClip clone() {
        Gson gson = GsonUtils.getGson();
        // The JSON round trip copies only non-transient fields. The clone therefore starts without
        // a player, decoder, surfaces, thumbnail or textures, and gets them through applyEffect or
        // startDecoder.
        VideoClip clip = gson.fromJson(gson.toJson(this), VideoClip.class);
        // The context and each operation's clip and context are set on the clone, so that its
        // operations and effect items refer to it rather than to the clip it was copied from.
        clip.setContext(context);
        List<EditItem> items = clip.getOperations();
        for (EditItem item : items) {
            item.setClip(clip);
            item.setContext(context);
            if (item instanceof EffectItem) {
                ((EffectItem) item).prepare();
            }
        }

        if (clip.getTransition() != null) {
            clip.getTransition().setClip(clip);
        }

        return clip;
    }

    public void startDecoder() {
        // Releases any player, earlier decoder and surfaces first, so the decoder owns the new
        // surface.
        deleteTexture();
        if (surfaceTexture == null || videoSurface == null) {
            // deleteTexture freed the frame texture, so the decoder gets a new one to fill.
            textureId = TextureManager.generateTexture();
            surfaceTexture = new SurfaceTexture(textureId);
            videoSurface = new Surface(surfaceTexture);
        }

        // The decoder receives the source range and speed. Each frame it produces calls
        // renderFrame(long), which maps the source time to the timeline and draws.
        decoder = new VideoFrameDecoder(surfaceTexture, videoSurface, startTime2, endTime2, speed);
        try {
            decoder.setListener(this::renderFrame);

            decoder.init(path);

            // A failure in init or decoding is only printed, and the decoder stays assigned so
            // that deleteTexture can still release it.
            decoder.decodeFrames();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public int getFrameRate() {
        return frameRate;
    }

    public float getVideoDuration() {
        return timeScale;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public float getSpeed() {
        return speed;
    }

    public long getSourceEndTime() {
        return endTime2;
    }

    public String getPath() {
        return path;
    }

    public long getPlayerPosition() {
        // Returns 0 until the asynchronously created player exists.
        return player != null ? player.getCurrentPosition() : 0;
    }

    public long getSourceStartTime() {
        return startTime2;
    }

    @Override
    public void onSurfaceReady(boolean invalidate) {
        super.onSurfaceReady(invalidate);
        // The layout is only updated once the surface has a non-zero width and height.
        if (surface != null && surface.getSurfaceWidth() != 0 && surface.getSurfaceHeight() != 0) {
            updateLayout(invalidate);
        }
    }

    @Override
    public void applyEffect() {
        if (surface == null) return;

        super.applyEffect();

        // The frame texture is created only if none exists, and it backs the SurfaceTexture built
        // below.
        if (textureId == -1) {
            textureId = TextureManager.generateTexture();
        }

        Bitmap bitmap;
        // This local holds the metadata angle and shadows the field this.rotation.
        int rotation = 0;
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(path);
        String orientation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        Logger.debug(TAG, "orientation " + orientation);
        // A missing rotation entry, or any value other than 90, 180 or 270, leaves the rotation at
        // 0.
        switch (orientation == null ? "0" : orientation) {
            case "90":
                rotation = 90;
                break;
            case "180":
                rotation = 180;
                break;
            case "270":
                rotation = 270;
                break;
        }
        // The negated metadata angle is applied only while the clip rotation is still 0, so a
        // rotation already set is kept. For example, metadata 90 gives setRotation(-90, false).
        if (this.rotation == 0) {
            setRotation(-rotation, false);
        }
        // bitmapRotation always holds the metadata angle, even when the clip rotation was kept.
        bitmapRotation = rotation;
        // The frame is extracted only when there is no usable thumbnail, so repeated applyEffect
        // calls reuse the existing bitmap.
        if (thumbnail == null || thumbnail.isRecycled()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getPath());
            bitmap = BitmapUtils.extractVideoFrame(retriever, startTime2, (long) getVideoDuration(), false, 100, 100, Color.BLACK);
            thumbnail = bitmap;
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                // The thumbnail is rotated by the negated angle, the same sign that setRotation
                // received above.
                matrix.postRotate(-rotation);
                thumbnail = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            thumbnailTextureId = TextureManager.createTexture(thumbnail, -1);

            // When rotated, thumbnail is a separate bitmap, so the source frame is recycled; when
            // not rotated, both names point to this same bitmap, which is kept as the thumbnail.
            if (thumbnail != bitmap) {
                bitmap.recycle();
            }
        }

        // Existing surfaces are reused. Otherwise new ones are built on textureId from above,
        // which createPlayer hands to the player.
        if (surfaceTexture == null || videoSurface == null) {
            surfaceTexture = new SurfaceTexture(textureId);
            videoSurface = new Surface(surfaceTexture);
        }

        // The player is created asynchronously, so the layout below is updated before the player
        // exists.
        initPlayer();

        updateLayout(true);
    }

    @Override
    protected void drawFrame(long timeInMillis) {
        super.drawFrame(timeInMillis);

        // Player creation is queued here in case applyEffect has not already queued it.
        if (player == null) {
            initPlayer();
        }

        if (!invalidated) {
            // The first call blocks until startPlayback has primed the surface with the frame at
            // startTime2 on TaskRunner's handler.
            BlockingRunnable.runAndWait(TaskRunner.getHandler(), this::startPlayback);
        }
        // This relies on surfaceTexture having been created by applyEffect or startDecoder.
        surfaceTexture.updateTexImage();

        // A transition frame is drawn only while the time falls within the overlap with the
        // previous clip.
        if (isWithinPreviousOverlap(timeInMillis)) {
            drawTransitionFrame(timeInMillis);
        }
    }

    @Override
    public void deleteTexture() {
        // The player and decoder are released before the SurfaceTexture and Surface they draw
        // into. Each field is set to null, so a repeated call skips them and createPlayer can
        // build a new player later.
        super.deleteTexture();

        if (player != null) {
            player.release();
            player = null;
        }

        if (decoder != null) {
            // Like the player, the decoder is released before the surfaces it draws into.
            decoder.release();
            decoder = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
    }

    @Override
    public void onRender(boolean clear, long progress, long timeline) {
        // The clamp is only queued, so the frame drawn next may come before the player has been
        // clamped.
        TaskRunner.execute(this::clampPosition);
        drawFrame(clear, progress, timeline);
    }

    public void pause() {
        // pausePlayer does nothing unless a previous resume has restarted playback.
        TaskRunner.execute(this::pausePlayer);
    }

    public void resume() {
        // Resyncs the player to the editor clock, at most once until pause or seek clears seeking.
        TaskRunner.execute(this::syncPlayer);
    }

    public void seek(boolean clear, long progress, long timeline) {
        // The player seek is queued, while the draw below runs now with whatever frame was last
        // latched.
        TaskRunner.execute(() -> seekPlayer(progress));
        this.drawFrame(clear, progress, timeline);
    }

    public void setVideoDuration(float videoDuration) {
        this.timeScale = videoDuration;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // The duration is recomputed from the source range. A range of 1000 to 5000 at speed 2
        // gives 2000, and speed 0 makes the float quotient infinite, which the cast turns into
        // Long.MAX_VALUE.
        this.duration = (long) ((this.endTime2 - this.startTime2) / this.speed);
        // The player speed is changed on TaskRunner and is skipped if no player exists yet, in
        // which case createPlayer applies this speed when it builds one.
        TaskRunner.execute(() -> setPlayerSpeed(speed));
    }

    public void setSourceEndTime(long sourceEndTime) {
        // The duration is not recomputed here; setSpeed does that.
        this.endTime2 = sourceEndTime;
    }

    public void setSourceStartTime(long sourceStartTime) {
        this.startTime2 = sourceStartTime;
    }
}
