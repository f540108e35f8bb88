package com.quamevio.quamevio.service.helpers;

/**
 * The playback volume state while the music is ducked for another sound and faded back: the
 * volumes and the steps the fade moves by, whether the app holds audio focus, and whether the
 * music is ducked.
 */
public class AudioManagerHelper {

    private float currentVolume;
    private float originalVolume = 1f;
    private float targetVolume = 1f;
    private float stepUpIncrement;
    private float stepDownIncrement;
    private boolean hasAudioFocus;
    private boolean audioDucked;

    public float getCurrentVolume() {
        return currentVolume;
    }

    public void setCurrentVolume(float currentVolume) {
        this.currentVolume = currentVolume;
    }

    public float getOriginalVolume() {
        return originalVolume;
    }

    public void setOriginalVolume(float originalVolume) {
        this.originalVolume = originalVolume;
    }

    public float getTargetVolume() {
        return targetVolume;
    }

    public void setTargetVolume(float targetVolume) {
        this.targetVolume = targetVolume;
    }

    public float getStepUpIncrement() {
        return stepUpIncrement;
    }

    public void setStepUpIncrement(float stepUpIncrement) {
        this.stepUpIncrement = stepUpIncrement;
    }

    public float getStepDownIncrement() {
        return stepDownIncrement;
    }

    public void setStepDownIncrement(float stepDownIncrement) {
        this.stepDownIncrement = stepDownIncrement;
    }

    public boolean hasAudioFocus() {
        return hasAudioFocus;
    }

    public void setHasAudioFocus(boolean hasAudioFocus) {
        this.hasAudioFocus = hasAudioFocus;
    }

    public boolean isAudioDucked() {
        return audioDucked;
    }

    public void setAudioDucked(boolean audioDucked) {
        this.audioDucked = audioDucked;
    }
}
