/* Stand-in for liblegacycompat.so, which patches the games' engine on arm64 devices and cannot be
   rebuilt here: it keeps what NativeBindings gives it, prints each call on standard error and
   derives nativeStatus() from it. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define BINDING(name) JNIEXPORT JNICALL Java_net_renvezo_legacygametools_nativebridge_NativeBindings_##name
#define SETTER(name, field, op) void BINDING(name)(JNIEnv *env, jclass type, jboolean on) { \
    field op on; \
    fprintf(stderr, "legacycompat: " #name "(%d)\n", on); \
  }

static jboolean enabled, life, title_tap, fast_transition, bpm, had_focus;
static char grpc_ca[4096];

SETTER(configure, enabled, =)
SETTER(configureSekaiLife, life, =)
SETTER(configureSekaiBpm, bpm, =)
SETTER(setSekaiFocused, had_focus, |=)

void BINDING(configureSekaiFlow)(JNIEnv *env, jclass type, jboolean tap, jboolean fast) {
  title_tap = tap;
  fast_transition = fast;
  fprintf(stderr, "legacycompat: configureSekaiFlow(%d, %d)\n", tap, fast);
}

void BINDING(configureGrpcCa)(JNIEnv *env, jclass type, jstring path) {
  const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
  strncpy(grpc_ca, chars, sizeof grpc_ca - 1);
  (*env)->ReleaseStringUTFChars(env, path, chars);
  fprintf(stderr, "legacycompat: configureGrpcCa(%s)\n", grpc_ca);
}

jstring BINDING(nativeStatus)(JNIEnv *env, jclass type) {
  return (*env)->NewStringUTF(env, !enabled ? "disabled" : bpm && !had_focus ? "waiting" : "active");
}
