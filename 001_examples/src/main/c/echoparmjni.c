/* Native library of examples.tasks.jni.EchoParmJniTask: LoadJniLibTask loads it by the name
   "echoparmjni" (libechoparmjni.so on the library path), and echo prints the message to stdout. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_examples_tasks_jni_EchoParmJniTask_echo(JNIEnv *env, jobject task, jstring message)
{
    const char *text = (*env)->GetStringUTFChars(env, message, NULL);
    if (text == NULL) {
        return;
    }
    printf("%s\n", text);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, message, text);
}
