/*
 * A step reports its outcome through a chain of defaults: migrationStatus calls getStorageState,
 * which calls getMigrationStatus, which calls restore, which calls migrate, and migrate returns
 * NOT_NEEDED. Overriding one link changes the answer of that link and of every link above it, but
 * not of those below.
 */
package app.reflect

/**
 * One storage step run at start-up (a migration or a check). A step answers under whichever of the
 * names below it implements; [migrationStatus] reaches it through the chain of defaults.
 */
interface CredentialSource {
    /**
     * Defaults to the implementing class's simple name.
     */
    val name: String
        get() = javaClass.simpleName

    fun migrate(): MigrationStatus = MigrationStatus.NOT_NEEDED

    fun restore(): MigrationStatus = migrate()

    fun getMigrationStatus(): MigrationStatus = restore()

    fun getStorageState(): MigrationStatus = getMigrationStatus()

    fun migrationStatus(): MigrationStatus = getStorageState()

    /**
     * How a step ended. [stage] groups the outcomes as the task list handles them: FIRST nothing to
     * do, SECOND migrated, THIRD failed.
     */
    enum class MigrationStatus {
        FIRST,
        SECOND,
        THIRD,
        NOT_NEEDED,
        NOTHING_TO_MIGRATE,
        NO_DATA,
        NOT_MIGRATED,
        MIGRATED,
        SUCCESS,
        MIGRATION_FAILED,
        FAILURE;

        // e.g. NOT_MIGRATED and NO_DATA map to FIRST, SUCCESS maps to SECOND and FAILURE maps to
        // THIRD, while the three group values map to themselves.
        val stage: MigrationStatus
            get() = when (this) {
                MIGRATED, SUCCESS, SECOND -> SECOND
                MIGRATION_FAILED, FAILURE, THIRD -> THIRD
                else -> FIRST
            }
    }
}
