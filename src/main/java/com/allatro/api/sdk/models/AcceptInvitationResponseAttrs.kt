/*
 * Aliases that let accept-invitation answers reuse the invitation model types unchanged.
 */
package com.allatro.api.sdk.models

/**
 * An accepted invitation carries the invitation's own attributes and relations.
 */
typealias AcceptInvitationResponseAttrs = Invitation

typealias AcceptInvitationRelationsContainer = InvitationRelations
