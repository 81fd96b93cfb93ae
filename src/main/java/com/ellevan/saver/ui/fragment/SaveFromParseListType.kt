/*
 * Captures the generic type List<SaveFromParseBean> so Gson can deserialize a JSON array into that
 * list.
 */
package com.ellevan.saver.ui.fragment

import com.google.gson.reflect.TypeToken
import com.ellevan.saver.bean.api.SaveFromParseBean

class SaveFromParseListType : TypeToken<List<SaveFromParseBean>>()
