@file:JvmName("AudioMediaPlayerKt")

package com.zk.evpanalyser.utils

infix fun Byte.shl(that: Int) = (this.toInt() shl that).toByte()
infix fun Byte.shl(that: Byte) = this.toInt() shl that.toInt()
