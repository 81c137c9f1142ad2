// Stand-in for the QQ SDK's UiError: the error of a QQ call (the app reads nothing from it).
package com.tencent.tauth;

public class UiError {
}
