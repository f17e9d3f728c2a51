/*
 * Supplies Gson the ToTextModel type used to parse flash recognition replies.
 */
package com.telrovik.trans.text.fragment

import com.telrovik.trans.text.entity.ToTextModel
import com.google.gson.reflect.TypeToken

class ToTextModelTypeToken internal constructor() : TypeToken<ToTextModel>() {

}
