/*
 * Checks the migration stage of each credential source in list order and collects the names of
 * sources at the SECOND stage. A source at the THIRD stage, or an ApiException, stops the run with
 * a MigrationException. The optional ErrorReporter gets a StepFailureEvent before that throw, or a
 * MigrationEvent after a full pass. When a callback was given, the result wraps it; otherwise the
 * result is SuccessResponse(true).
 */
package app.reflect

import com.assaabloy.mobilekeys.api.MigrationException
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class TaskList(
    private val items: List<CredentialSource>,
    private val listener: ErrorReporter? = null,
    private val callback: MobileKeysCallback? = null
) : Response2 {

    private val logger: Logger = LoggerFactory.getLogger(TaskList::class.java)

    /**
     * Returns Nothing and always throws. It first reports the names collected so far and the
     * failing name, so the listener sees partial progress.
     */
    private fun reportFailure(
        prevented: List<String>,
        name: String,
        cause: ApiException?
    ): Nothing {
        val message = u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫ046B046B046Bѫ046B("",
            (u3bfu3aeu3aeu3bfu3bfu3bfu3bf.Г0413Г04130413Г0413() xor 0xaa995596.toInt()).toChar(),
            (u3bfu3aeu3aeu3bfu3bfu3bfu3bf.Г0413Г04130413Г0413() xor 0xaa9955f7.toInt()).toChar(),
            (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() xor 0xba093ebf.toInt()).toChar()) + name +
            u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫ046B046B046Bѫ046B("",
                (u3bfu3bfu3aeu3bfu3bfu3bfu3bf.ГГ04130413ГГ0413() xor 0x4cdef9be.toInt()).toChar(),
                (u3bfu3bfu3aeu3bfu3bfu3bfu3bf.ГГ04130413ГГ0413() xor 0x4cdef9e5.toInt()).toChar(),
                (u3bfu3aeu3bfu3bfu3bfu3bfu3bf.ГГГ0413ГГ0413() xor 0x980404cb.toInt()).toChar())
        listener?.report(StepFailureEvent(prevented, name))
        // The ApiException is kept as the chained cause; a stage-based failure gets a message
        // only.
        if (cause != null) {
            throw MigrationException(u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫѫ046B046Bѫ046B("",
                (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() xor 0xba093e9c.toInt()).toChar(),
                (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() xor 0xba093ebf.toInt()).toChar()) + name, cause)
        }
        throw MigrationException(u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫѫ046B046Bѫ046B("",
            (u3bfu3aeu3bfu3bfu3bfu3bfu3bf.ГГГ0413ГГ0413() xor 0x9804043a.toInt()).toChar(),
            (u3bfu3aeu3aeu3bfu3bfu3bfu3bf.Г0413Г04130413Г0413() xor 0xaa995513.toInt()).toChar()) + name)
    }

    override fun resolve(): Response3 {
        val summary = "${items.size}" + u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫѫ046B046Bѫ046B("",
            (u3bfu3aeu3aeu3bfu3bfu3bfu3bf.Г0413Г04130413Г0413() xor 0xaa995501.toInt()).toChar(),
            (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() xor 0xba093eba.toInt()).toChar())
        val prevented: MutableList<String> = mutableListOf()

        items.forEach {
            val progress = u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫ046B046B046Bѫ046B("",
                (u3bfu3aeu3aeu3bfu3bfu3bfu3bf.Г0413Г04130413Г0413() xor 0xaa9955fe.toInt()).toChar(),
                (u3bfu3aeu3aeu3bfu3bfu3bfu3bf.Г0413Г04130413Г0413() xor 0xaa9955f7.toInt()).toChar(),
                (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() xor 0xba093ebd.toInt()).toChar()) + it.name
            try {
                // FIRST and any stage not listed leave prevented unchanged, so those sources pass
                // through with no effect on the result.
                when (it.migrationStatus().stage) {
                    CredentialSource.MigrationStatus.FIRST -> {
                        val note = u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫ046B046B046Bѫ046B("",
                            (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() xor 0xba093e18.toInt()).toChar(),
                            (u3bfu3aeu3bfu3bfu3bfu3bfu3bf.ГГГ0413ГГ0413() xor 0x9804041a.toInt()).toChar(),
                            (u3bfu3aeu3bfu3bfu3bfu3bfu3bf.ГГГ0413ГГ0413() xor 0x980404ce.toInt()).toChar()) + it.name
                    }

                    CredentialSource.MigrationStatus.SECOND -> {
                        // Names are added in item order, and a duplicate name is added again.
                        prevented += it.name
                    }

                    CredentialSource.MigrationStatus.THIRD -> {
                        reportFailure(prevented, it.name, null)
                    }

                    else -> {}
                }
            } catch (e: ApiException) {
                // An ApiException from migrationStatus() ends the loop the same way as a THIRD
                // stage, but it keeps the exception as the cause.
                reportFailure(prevented, it.name, e)
            }
        }
        // This runs only after every item passed. If no source was at SECOND, no MigrationEvent is
        // sent.
        if (prevented.isNotEmpty()) {
            listener?.report(MigrationEvent(prevented))
        }

        // For example, with a callback this returns CallbackOutcome(callback); with a null
        // callback it returns SuccessResponse(true).
        return callback?.let {
            CallbackOutcome(it)
        } ?: SuccessResponse(true)

    }
}
