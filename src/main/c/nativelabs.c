/*
 * The app's native library "nativelabs". It holds the app's own strings in hidden form: the parts
 * of the AesCbcWithIntegrity key that MainActivity joins (Secret1, Slt, Secret5), the API base URL,
 * e-mail and password as ciphertexts under that key (Secret3, Secret6, Secret7), and the password
 * of the encrypted "settings" preferences.
 */
#include <jni.h>

#define NATIVE_STRING(cls, name, value) \
    JNIEXPORT jstring JNICALL Java_com_braratia_cumamesajlari_##cls##_##name(JNIEnv *env, jclass c) { \
        return (*env)->NewStringUTF(env, value); \
    }

#define SHARED_SECRET "6BVNtMWieNe0pW+LupyzIE0zgoSef7Fp"

NATIVE_STRING(MainActivity, getNativeSecret1, "At+As6TF3rC5BFrQ")
NATIVE_STRING(MainActivity, getNativeSlt, "+716icYljQSjtQdkw==:Z4ZtIR2uXMS21L23G715aQhP9foKycn")
NATIVE_STRING(MainActivity, getNativeSecret5, "ZFxUD/DzbiVI=g36OQQ5")
NATIVE_STRING(MainActivity, getNativeSecret3, "Vmvk56lkWPnxA+XxZrxMyA==:gr8yKk9Ky+GX9P5qEZLVx2s5SN/VzZpLugrGGEXIL9g=:NJqX2lY1pN3u/Qf6tkx/ibygAi4lMI2AXXZjnhJlk2o=")
NATIVE_STRING(MainActivity, getNativeSecret6, "SuN0XnRLmXgwEHk0Lm7rAA==:ml/fRD+8C0sc1YNTGRMEXa22VkEyoD9MyP5Iv4eKb3Y=:ZWw9jO6F24TimRjXB3+fY4Lcj1HSGoCv6hO7ab3QMhA=")
NATIVE_STRING(MainActivity, getNativeSecret7, "ufcO97A5QS/n3IcBdQzNGQ==:vagzccsrTE8vtpbCvrC7sXLq7nS45Fqw/50EBiuo9x4=:iRgSpP93W4f9/ov25PZCM8/o6zOeImDUH/uSLF7PqNc=")
NATIVE_STRING(api_TokenInterceptor, getNativeSharedSecret, SHARED_SECRET)
NATIVE_STRING(api_TokenAuthenticator, getNativeSharedSecret, SHARED_SECRET)
