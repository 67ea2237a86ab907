/*
 * Stand-in for the native Game library: not the game. It logs every call it gets through
 * android.util.Log (tag "Game") and drives GameMG's Java side the way the game would: InitGame
 * keeps the bitmap and opens sound, a touch DOWN marks the touched pixel, updates the screen for
 * it and plays a click; PAUSE, RESUME and QUIT pause, resume and close the sound.
 */
#include <jni.h>
#include <stdio.h>

enum { MSG_MOUSEDOWN = 1, MSG_PAUSE = 5, MSG_RESUME = 6, MSG_QUIT = 7, CLICK_SAMPLES = 441 };

static jobject bitmap;
static int screenWidth, screenHeight;

static void logLine(JNIEnv *env, const char *text)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "Game"),
                                (*env)->NewStringUTF(env, text));
}

static void callGameMG(JNIEnv *env, jclass gameMG, const char *name)
{
    (*env)->CallStaticVoidMethod(env, gameMG, (*env)->GetStaticMethodID(env, gameMG, name, "()V"));
}

JNIEXPORT jint JNICALL Java_com_frame_GameMG_InitGame(JNIEnv *env, jclass gameMG, jint sdk,
        jint width, jint height, jobject displayBitmap, jobject manager)
{
    char text[80];
    snprintf(text, sizeof text, "InitGame sdk %d size %dx%d", sdk, width, height);
    logLine(env, text);
    if (bitmap)
        (*env)->DeleteGlobalRef(env, bitmap);
    bitmap = (*env)->NewGlobalRef(env, displayBitmap);
    screenWidth = width;
    screenHeight = height;
    /* 22050 Hz, AudioFormat.CHANNEL_OUT_MONO (4), AudioFormat.ENCODING_PCM_16BIT (2) */
    (*env)->CallStaticIntMethod(env, gameMG,
        (*env)->GetStaticMethodID(env, gameMG, "OpenSound", "(IIII)I"), 22050, 4, 2, 4096);
    return 0;
}

static void click(JNIEnv *env, jclass gameMG, int x, int y)
{
    if (x < 0 || y < 0 || x >= screenWidth || y >= screenHeight)
        return;
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap,
        (*env)->GetMethodID(env, bitmapClass, "setPixel", "(III)V"), x, y, (jint)0xFFFFFFFF);
    (*env)->CallStaticVoidMethod(env, gameMG,
        (*env)->GetStaticMethodID(env, gameMG, "UpdateScreen", "(IIII)V"), x, y, x + 1, y + 1);

    jshort samples[CLICK_SAMPLES];
    for (int n = 0; n < CLICK_SAMPLES; n++)
        samples[n] = (n / 25) % 2 ? 8000 : -8000;
    jshortArray pcm = (*env)->NewShortArray(env, CLICK_SAMPLES);
    (*env)->SetShortArrayRegion(env, pcm, 0, CLICK_SAMPLES, samples);
    (*env)->CallStaticIntMethod(env, gameMG,
        (*env)->GetStaticMethodID(env, gameMG, "PlayPCM", "([SI)I"), pcm, CLICK_SAMPLES);
}

JNIEXPORT jint JNICALL Java_com_frame_GameMG_PostMessage(JNIEnv *env, jclass gameMG, jint msg,
        jint param1, jint param2)
{
    char text[80];
    snprintf(text, sizeof text, "PostMessage %d %d %d", msg, param1, param2);
    logLine(env, text);
    if (msg == MSG_MOUSEDOWN && bitmap)
        click(env, gameMG, param1, param2);
    else if (msg == MSG_PAUSE)
        callGameMG(env, gameMG, "PauseSound");
    else if (msg == MSG_RESUME)
        callGameMG(env, gameMG, "ResumeSound");
    else if (msg == MSG_QUIT)
        callGameMG(env, gameMG, "CloseSound");
    return 0;
}

JNIEXPORT void JNICALL Java_com_frame_GameMG_OnSoundComplete(JNIEnv *env, jclass gameMG)
{
    logLine(env, "OnSoundComplete");
}
