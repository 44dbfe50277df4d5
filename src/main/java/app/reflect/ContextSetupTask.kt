package app.reflect

import android.content.Context

/**
 * The start-up step between the vault-page and the settings migrations. No file tells what it moves, so it
 * reports that nothing needed migrating (the step's default).
 */
class ContextSetupTask(private val context: Context) : CredentialSource
