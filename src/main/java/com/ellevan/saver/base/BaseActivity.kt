/*
 * Adds nothing to BaseSplashActivity; being abstract, it is only used through subclasses.
 */
package com.ellevan.saver.base

abstract class BaseActivity : BaseSplashActivity()
