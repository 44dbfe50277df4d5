package app.reflect

/** The outcome of a start-up step (the name the migrators use). */
typealias MigrationStatus = CredentialSource.MigrationStatus
