package com.talvano.app.ui.shell

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

private class OnlineStateCollector(private val scope: ProduceStateScope<Boolean>) : FlowCollector<Boolean> {
    /**
     * The produced state uses structural equality, so emitting an equal value again does not
     * trigger recomposition.
     */
    override suspend fun emit(value: Boolean) {
        scope.value = value
    }
}
