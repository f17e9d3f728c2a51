package com.telrovik.trans.text.fragment

import com.telrovik.trans.text.entity.ToTextModel
import g.b.b.z.a

/**
 * An instance is built in SoundRecordFragment.e to parse recognition results as ToTextModel.
 */
class ToTextModelTypeToken internal constructor() : a<ToTextModel>() {

}
