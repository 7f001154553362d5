// Stand-in for Fabric Loader and Fabric API, not Fabric.
package net.fabricmc.fabric.api.event

import net.minecraft.resources.Identifier

// The host calls the listeners phase by phase, and within a phase in the order they registered.
class Event<T> {
    private val phases = mutableListOf(DEFAULT_PHASE)
    private val registered = mutableListOf<Pair<Identifier, T>>()
    /**
     * Fabric's own Event has no such list, only invoker().
     */
    val listeners get() = phases.flatMap { phase -> registered.filter { it.first == phase }.map { it.second } }

    fun register(listener: T) = register(DEFAULT_PHASE, listener)
    fun register(phase: Identifier, listener: T) {
        if (phase !in phases) phases += phase
        registered += phase to listener
    }

    // Moves the second phase to just after the first.
    fun addPhaseOrdering(firstPhase: Identifier, secondPhase: Identifier) {
        phases.remove(secondPhase)
        phases.add(phases.indexOf(firstPhase) + 1, secondPhase)
    }

    companion object {
        val DEFAULT_PHASE = Identifier.fromNamespaceAndPath("fabric", "default")
    }
}
