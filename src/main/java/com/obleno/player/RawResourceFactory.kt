package com.obleno.player

import com.obleno.common.CommonContext
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.RawResourceDataSource

object RawResourceFactory : DataSource.Factory {

    override fun createDataSource(): DataSource {
        return RawResourceDataSource(CommonContext.context)
    }
}
