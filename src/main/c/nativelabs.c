/*
 * The app's native library "nativelabs". It holds the app's own strings in hidden form: the parts
 * of the AesCbcWithIntegrity key that MainActivity joins (Secret1, Slt, Secret5), the API base URL,
 * e-mail and password as ciphertexts under that key (Secret3, Secret6, Secret7), and the password
 * of the encrypted "settings" preferences.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_braratia_cumamesajlari_MainActivity_getNativeSecret1(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "At+As6TF3rC5BFrQ");
}

JNIEXPORT jstring JNICALL Java_com_braratia_cumamesajlari_MainActivity_getNativeSlt(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "+716icYljQSjtQdkw==:Z4ZtIR2uXMS21L23G715aQhP9foKycn");
}

JNIEXPORT jstring JNICALL Java_com_braratia_cumamesajlari_MainActivity_getNativeSecret5(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "ZFxUD/DzbiVI=g36OQQ5");
}

JNIEXPORT jstring JNICALL Java_com_braratia_cumamesajlari_MainActivity_getNativeSecret3(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "Vmvk56lkWPnxA+XxZrxMyA==:gr8yKk9Ky+GX9P5qEZLVx2s5SN/VzZpLugrGGEXIL9g=:NJqX2lY1pN3u/Qf6tkx/ibygAi4lMI2AXXZjnhJlk2o=");
}

JNIEXPORT jstring JNICALL Java_com_braratia_cumamesajlari_MainActivity_getNativeSecret6(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "SuN0XnRLmXgwEHk0Lm7rAA==:ml/fRD+8C0sc1YNTGRMEXa22VkEyoD9MyP5Iv4eKb3Y=:ZWw9jO6F24TimRjXB3+fY4Lcj1HSGoCv6hO7ab3QMhA=");
}

JNIEXPORT jstring JNICALL Java_com_braratia_cumamesajlari_MainActivity_getNativeSecret7(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "ufcO97A5QS/n3IcBdQzNGQ==:vagzccsrTE8vtpbCvrC7sXLq7nS45Fqw/50EBiuo9x4=:iRgSpP93W4f9/ov25PZCM8/o6zOeImDUH/uSLF7PqNc=");
}

JNIEXPORT jstring JNICALL Java_com_braratia_cumamesajlari_api_TokenInterceptor_getNativeSharedSecret(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "6BVNtMWieNe0pW+LupyzIE0zgoSef7Fp");
}

JNIEXPORT jstring JNICALL Java_com_braratia_cumamesajlari_api_TokenAuthenticator_getNativeSharedSecret(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "6BVNtMWieNe0pW+LupyzIE0zgoSef7Fp");
}
