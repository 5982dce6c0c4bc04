/*
 * Stand-in for the game engine, libxis_android_lib, which is not rebuilt here. It holds just the
 * native methods that the Java code declares: it prints each call with its values, and keeps the
 * edited text so that nativeGetContentText returns what commit, replace and delete made of it.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define TEXT_MAX 4096

static jchar text[TEXT_MAX];
static jsize text_len = 0;

/* Prints a Java object as its toString(), or null. */
static void print_object(JNIEnv *env, jobject obj)
{
    if (obj == NULL) {
        printf("null");
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, obj);
    jstring str = (jstring)(*env)->CallObjectMethod(env, obj,
            (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;"));
    const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
    printf("%s", chars);
    (*env)->ReleaseStringUTFChars(env, str, chars);
}

static void print_call(JNIEnv *env, const char *name, int count, jobject *values)
{
    printf("[engine] %s(", name);
    for (int i = 0; i < count; i++) {
        if (i > 0) {
            printf(", ");
        }
        print_object(env, values[i]);
    }
    printf(")\n");
    fflush(stdout);
}

static jobject box_int(JNIEnv *env, jint value)
{
    jclass cls = (*env)->FindClass(env, "java/lang/Integer");
    return (*env)->CallStaticObjectMethod(env, cls,
            (*env)->GetStaticMethodID(env, cls, "valueOf", "(I)Ljava/lang/Integer;"), value);
}

/* An event: its type and each filled slot of IONParams' array. */
JNIEXPORT void JNICALL Java_com_talrotra_IONNativeInterface_notifyEvent(JNIEnv *env, jclass cls, jobject para)
{
    jobjectArray params = (jobjectArray)(*env)->GetObjectField(env, para,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, para), "params", "[Ljava/lang/Object;"));
    jsize size = (*env)->GetArrayLength(env, params);
    printf("[engine] notifyEvent(type ");
    print_object(env, (*env)->GetObjectArrayElement(env, params, 0));
    for (jsize i = 1; i < size; i++) {
        jobject value = (*env)->GetObjectArrayElement(env, params, i);
        if (value != NULL) {
            printf(", %d: ", (int)i);
            print_object(env, value);
        }
    }
    printf(")\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_talrotra_IONAssetsManager_nativeInitAssetsEnvironment(JNIEnv *env, jclass cls,
        jboolean isSdcardValid, jstring assetRootPath, jstring sdcardPath)
{
    jobject values[] = { box_int(env, isSdcardValid), assetRootPath, sdcardPath };
    print_call(env, "nativeInitAssetsEnvironment", 3, values);
}

JNIEXPORT void JNICALL Java_com_talrotra_IONAssetsManager_nativeInitLuaEnvironment(JNIEnv *env, jclass cls,
        jstring xisName, jstring initFunction)
{
    jobject values[] = { xisName, initFunction };
    print_call(env, "nativeInitLuaEnvironment", 2, values);
}

JNIEXPORT void JNICALL Java_com_talrotra_IONRender_nativeCommitText(JNIEnv *env, jclass cls, jstring str)
{
    jsize len = (*env)->GetStringLength(env, str);
    if (text_len + len <= TEXT_MAX) {
        (*env)->GetStringRegion(env, str, 0, len, text + text_len);
        text_len += len;
    }
    jobject values[] = { str };
    print_call(env, "nativeCommitText", 1, values);
}

JNIEXPORT void JNICALL Java_com_talrotra_IONRender_nativeReplaceText(JNIEnv *env, jclass cls, jstring str)
{
    jsize len = (*env)->GetStringLength(env, str);
    if (len <= TEXT_MAX) {
        (*env)->GetStringRegion(env, str, 0, len, text);
        text_len = len;
    }
    jobject values[] = { str };
    print_call(env, "nativeReplaceText", 1, values);
}

JNIEXPORT void JNICALL Java_com_talrotra_IONRender_nativeDeleteText(JNIEnv *env, jclass cls, jint what, jint len)
{
    if (what >= 0 && len > 0 && what + len <= text_len) {
        memmove(text + what, text + what + len, (text_len - what - len) * sizeof(jchar));
        text_len -= len;
    }
    jobject values[] = { box_int(env, what), box_int(env, len) };
    print_call(env, "nativeDeleteText", 2, values);
}

JNIEXPORT void JNICALL Java_com_talrotra_IONRender_nativeInputBoardWillClose(JNIEnv *env, jclass cls)
{
    print_call(env, "nativeInputBoardWillClose", 0, NULL);
}

JNIEXPORT jstring JNICALL Java_com_talrotra_IONRender_nativeGetContentText(JNIEnv *env, jclass cls)
{
    jstring str = (*env)->NewString(env, text, text_len);
    jobject values[] = { str };
    print_call(env, "nativeGetContentText ->", 1, values);
    return str;
}

JNIEXPORT void JNICALL Java_com_gardetec_purchase_PurchaseHandler_nativeInitialFinished(JNIEnv *env, jclass cls,
        jint response, jstring message)
{
    jobject values[] = { box_int(env, response), message };
    print_call(env, "nativeInitialFinished", 2, values);
}

JNIEXPORT void JNICALL Java_com_gardetec_purchase_PurchaseHandler_nativeProductFinished(JNIEnv *env, jclass cls,
        jint response, jstring message, jobject products)
{
    jobject values[] = { box_int(env, response), message, products };
    print_call(env, "nativeProductFinished", 3, values);
}

JNIEXPORT void JNICALL Java_com_gardetec_purchase_PurchaseHandler_nativePaymentFinished(JNIEnv *env, jclass cls,
        jint response, jstring message, jobject purchase)
{
    jobject values[] = { box_int(env, response), message, purchase };
    print_call(env, "nativePaymentFinished", 3, values);
}

JNIEXPORT void JNICALL Java_com_gardetec_purchase_PurchaseHandler_nativeConsumeFinished(JNIEnv *env, jclass cls,
        jint response, jstring productid, jstring orderid, jstring signature, jstring extra)
{
    jobject values[] = { box_int(env, response), productid, orderid, signature, extra };
    print_call(env, "nativeConsumeFinished", 5, values);
}

JNIEXPORT void JNICALL Java_com_gardetec_purchase_PurchaseHandler_nativeInventoryFinished(JNIEnv *env, jclass cls,
        jint response, jstring message, jobject inventory)
{
    jobject values[] = { box_int(env, response), message, inventory };
    print_call(env, "nativeInventoryFinished", 3, values);
}
