package app.power

import android.util.Log
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/** Answers the HdmiPlaybackClient.OneTouchPlayCallback proxy: logs onComplete's result and keeps Object's methods sane. */
class OneTouchPlayHandler : InvocationHandler {
  override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? = when (method.name) {
    "onComplete" -> { Log.i("power", "CEC one touch play result ${args?.getOrNull(0)}"); null }
    "hashCode" -> System.identityHashCode(proxy)
    "equals" -> proxy === args?.getOrNull(0)
    "toString" -> "OneTouchPlayCallback"
    else -> null
  }
}
