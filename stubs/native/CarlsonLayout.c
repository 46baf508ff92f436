/* Stand-in for the app's native library (the Qt program's C++ side): the two natives of
 * FileUtilities, each printing which press arrived. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_Galbenia_CarlsonLayout_FileUtilities_volumeUpButtonPressed(JNIEnv *env, jclass cls)
{
    fprintf(stderr, "native: volume-up pressed\n");
}

JNIEXPORT void JNICALL Java_com_Galbenia_CarlsonLayout_FileUtilities_measureButtonPressed(JNIEnv *env, jclass cls)
{
    fprintf(stderr, "native: measure pressed\n");
}
