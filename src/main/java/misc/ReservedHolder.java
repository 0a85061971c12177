package misc;

import androidx.annotation.Keep;

/**
 * 这个 class 只负责占位，不要在这个文件填任何东西
 */
@Keep
public final class ReservedHolder {

}
