/*
 * Stand-in for the native libraries UserAppEnv loads (appJni; c++_shared and sdk for the SDK app
 * type). The build compiles this file into each of them so that they load; they hold none of the
 * natives, since no Java code calls them.
 */
int login_stub_library_loaded = 1;
