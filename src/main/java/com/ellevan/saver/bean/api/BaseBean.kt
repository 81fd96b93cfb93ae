/*
 * Generic reply wrapper whose payload, data, may be null.
 */
package com.ellevan.saver.bean.api

class BaseBean<T>(val data: T?)
