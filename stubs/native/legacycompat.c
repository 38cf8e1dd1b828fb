/* Stand-in for liblegacycompat.so, which patches the games' engine on arm64 devices and cannot be
   rebuilt here: it keeps what NativeBindings gives it, prints each call on standard error and
   derives nativeStatus() from it. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define BINDING(name) JNICALL Java_net_renvezo_legacygametools_nativebridge_NativeBindings_##name

static jboolean enabled, life, title_tap, fast_transition, bpm, had_focus;
static char grpc_ca[4096];

JNIEXPORT void BINDING(configure)(JNIEnv *env, jclass type, jboolean on) {
  enabled = on;
  fprintf(stderr, "legacycompat: configure(%d)\n", on);
}

JNIEXPORT void BINDING(configureGrpcCa)(JNIEnv *env, jclass type, jstring path) {
  const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
  strncpy(grpc_ca, chars, sizeof grpc_ca - 1);
  (*env)->ReleaseStringUTFChars(env, path, chars);
  fprintf(stderr, "legacycompat: configureGrpcCa(%s)\n", grpc_ca);
}

JNIEXPORT void BINDING(configureSekaiLife)(JNIEnv *env, jclass type, jboolean on) {
  life = on;
  fprintf(stderr, "legacycompat: configureSekaiLife(%d)\n", on);
}

JNIEXPORT void BINDING(configureSekaiFlow)(JNIEnv *env, jclass type, jboolean tap, jboolean fast) {
  title_tap = tap;
  fast_transition = fast;
  fprintf(stderr, "legacycompat: configureSekaiFlow(%d, %d)\n", tap, fast);
}

JNIEXPORT void BINDING(configureSekaiBpm)(JNIEnv *env, jclass type, jboolean allowed) {
  bpm = allowed;
  fprintf(stderr, "legacycompat: configureSekaiBpm(%d)\n", allowed);
}

JNIEXPORT void BINDING(setSekaiFocused)(JNIEnv *env, jclass type, jboolean focused) {
  had_focus |= focused;
  fprintf(stderr, "legacycompat: setSekaiFocused(%d)\n", focused);
}

JNIEXPORT jstring BINDING(nativeStatus)(JNIEnv *env, jclass type) {
  const char *status = !enabled ? "disabled" : bpm && !had_focus ? "waiting" : "active";
  return (*env)->NewStringUTF(env, status);
}
