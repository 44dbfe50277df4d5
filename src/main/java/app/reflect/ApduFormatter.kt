/*
 * Turns Seos smart-card command and response APDUs into one-line readable descriptions. The public
 * entry points (formatCommand, describeCommandBytes, describeResponse, formatResult) each wrap a
 * private describer in a try/catch. As a result, a formatting failure comes back as text naming
 * the exception class instead of being thrown. describeCommand builds a reference command for each
 * known operation with SeosApduFactory and compares headers through matchesCommand or sameHeader.
 * On the first match it returns a prefix, an operation label and details parsed from the command
 * data. Responses go through describeStatus, which trims and rewrites the status word's text and
 * appends its hex form and the data length.
 */
package app.reflect

import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.SeosApduFactory
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.domain.Oid
import com.assaabloy.seos.access.domain.SeosInputStream
import com.assaabloy.seos.access.domain.SeosObject
import com.assaabloy.seos.access.domain.SeosTag
import com.assaabloy.seos.access.internal.util.BitOperation
import com.assaabloy.seos.access.util.SeosConstants
import kotlin.jvm.JvmStatic
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.IOException
import java.util.Arrays

/**
 * SeosApduFactory creates command APDUs using the static factory pattern. Generally there is no way to reverse map an ApduCommand
 * instance to the factory operation that created it. Instead, the formatting here compares the header of the input APDU with the
 * headers of reference commands created by the factory.
 */
object ApduFormatter {
    private val logger: Logger = LoggerFactory.getLogger(ApduFormatter::class.java)

    /**
     * Applet id passed to the factory calls that need one; the resulting reference commands are
     * only used for header comparison, so this value matters only through the header bytes it
     * produces.
     */
    private val appletId: Byte = 1
    /**
     * Empty ADF id list for the select-ADF and admin-select-ADF reference commands; their data is
     * removed by copyWithoutData before any comparison.
     */
    private val adfIds: Array<ByteArray> = arrayOf()
    /**
     * Compared with the first data byte of a GetData command to choose which label to show and how
     * many leading bytes to skip before the hex dump.
     */
    private val firstTagA = 0x5c
    private val firstTagB = 0x4d

    /**
     * Tries each known operation in a fixed order and returns on the first match, so order decides
     * the label. Because matchesCommand accepts any command whose CLA, INS and P1 equal the
     * reference, an earlier check shadows every later operation sharing those three bytes. The
     * Activate and Deactivate checks use sameHeader instead, which also requires P2 to match. A
     * command matching nothing falls to the final branch, which appends its full hex.
     */
    private fun describeCommand(command: ApduCommand): String {
        // Starts empty and stays empty in every branch that does not assign it, so the formatted
        // output then simply has nothing in that position.
        var insert = ""

        // command chaining
        val prefix: String = if (command.usesSecureMessaging() && command.isChained) {
            StringDecoder.decodeText(
                "",
                (ConstantSourceA.getConstantD() xor 0x98040449.toInt()).toChar(),
                (ConstantSourceE.constantE() xor 0xba093ebe.toInt()).toChar()
            )
        } else if (command.isChained) {
            StringDecoder.decodeText(
                "",
                (ConstantSourceG.getConstantF() xor 0x4cdef928).toChar(),
                (ConstantSourceG.getConstantF() xor 0x4cdef9a7).toChar()
            )
        } else if (!command.usesSecureMessaging()) {
            ""
        } else {
            StringDecoder.decodeText(
                "",
                (ConstantSourceG.getConstantF() xor 0x4cdef90a).toChar(),
                (ConstantSourceG.getConstantF() xor 0x4cdef9a7).toChar()
            )
        }

        // just select
        val selectAidCommand = SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid())
        // A select of the Seos applet AID; the selected AID bytes are shown in hex after the
        // label.
        if (matchesCommand(selectAidCommand, command)) {
            return prefix + StringDecoder.decodeText(
                "",
                (ConstantSourceA.getConstantD() xor 0x980404b8.toInt()).toChar(),
                (ConstantSourceA.getConstantD() xor 0x980404c8.toInt()).toChar()
            ) + HexUtils.toHex(command.data)
        }

        // select adf
        val selectAdfCommand = SeosApduFactory.selectAdfCommand(
            appletId, adfIds
        )
        // The ADF list in the command data is shown as dotted OID strings built by
        // describeObjects.
        if (matchesCommand(selectAdfCommand, command)) {
            val suffix = StringDecoder.decodeText(
                "",
                (ConstantSourceE.constantE() xor 0xba093e0f.toInt()).toChar(),
                (ConstantSourceA.getConstantD() xor 0x980404cc.toInt()).toChar()
            )
            return prefix + suffix + describeObjects(command.data)
        }

        // list ADF
        val listAdfCommand = SeosApduFactory.listAdfCommand(false, false)
        if (matchesCommand(listAdfCommand, command)) {
            // Header bytes are CLA, INS, P1 and P2, so index 3 is P2. Its low flag bits choose an
            // extra label.
            val p2 = command.header[3]
            // Both bits are tested first so that the single-bit branches below only see the case
            // where exactly one of them is set; with neither set, insert stays empty.
            if (BitOperation.isBitSet(p2, 0) && BitOperation.isBitSet(p2, 1)) {
                insert = StringDecoder.decode(
                    "",
                    (ConstantF.getConstantD() xor 0xaa9955b8.toInt()).toChar(),
                    (ConstantF.getConstantD() xor 0xaa9955eb.toInt()).toChar(),
                    (ConstantF.getConstantD() xor 0xaa995510.toInt()).toChar()
                )
            } else if (BitOperation.isBitSet(p2, 0)) {
                insert = StringDecoder.decodeText(
                    "",
                    (ConstantSourceG.getConstantF() xor 0x4cdef9fc).toChar(),
                    (ConstantF.getConstantD() xor 0xaa99551c.toInt()).toChar()
                )
            } else if (BitOperation.isBitSet(p2, 1)) {
                insert = StringDecoder.decodeText(
                    "",
                    (ConstantF.getConstantD() xor 0xaa995563.toInt()).toChar(),
                    (ConstantSourceG.getConstantF() xor 0x4cdef9aa).toChar()
                )
            }
            return prefix + StringDecoder.decodeText(
                "",
                (ConstantSourceE.constantE() xor 0xba093e29.toInt()).toChar(),
                (ConstantSourceG.getConstantF() xor 0x4cdef9a7).toChar()
            ) + insert
        }

        // select global ADF with response
        val selectGlobalAdfWithResponseCommand = SeosApduFactory.selectGlobalAdfWithResponseCommand(
            appletId,
        )
        // The header carries no data, so this is compared before the plain global-ADF select. The
        // format pattern receives the prefix and the P2 byte.
        if (matchesCommand(selectGlobalAdfWithResponseCommand, command)) {
            return String.format(
                StringDecoder.decodeText(
                    "",
                    (ConstantSourceG.getConstantF() xor 0x4cdef95f).toChar(),
                    (ConstantSourceE.constantE() xor 0xba093ebc.toInt()).toChar()
                ),
                prefix, command.header[3],
            )
        }

        // select global ADF
        val selectGlobalAdfCommand = SeosApduFactory.selectGlobalAdfCommand()
        if (matchesCommand(selectGlobalAdfCommand, command)) {
            return prefix + StringDecoder.decode(
                "",
                (ConstantSourceE.constantE() xor 0xba093e65.toInt()).toChar(),
                (ConstantF.getConstantD() xor 0xaa995557.toInt()).toChar(),
                (ConstantSourceG.getConstantF() xor 0x4cdef9a2).toChar()
            )
        }

        // GetChallenge
        val getChallengeCommand = SeosApduFactory.getChallengeCommand(appletId, ByteArray(0))
        // The reference is built with empty data, but only its header is compared.
        if (matchesCommand(getChallengeCommand, command)) {
            // Null when the command has no data or its TLV fails to parse; in both cases insert
            // stays empty and only P2 and the data hex are shown.
            val data = parseCommandData(command)

            if (data != null) {
                // TAG_A is tested before TAG_B, so data carrying both tags gets the TAG_A label.
                if (data.hasTag(TlvConstants.TAG_A)) {
                    insert = StringDecoder.decodeText(
                        "",
                        (ConstantSourceG.getConstantF() xor 0x4cdef92c).toChar(),
                        (ConstantSourceG.getConstantF() xor 0x4cdef9a3).toChar()
                    )
                } else if (data.hasTag(TlvConstants.TAG_B)) {
                    insert = StringDecoder.decodeText(
                        "",
                        (ConstantSourceE.constantE() xor 0xba093e2b.toInt()).toChar(),
                        (ConstantSourceG.getConstantF() xor 0x4cdef9a2).toChar()
                    )
                }
            }

            // The pattern receives four values in order: prefix, insert, P2 and the whole data in
            // hex.
            return String.format(
                StringDecoder.decodeText(
                    "",
                    (ConstantSourceA.getConstantD() xor 0x980404eb.toInt()).toChar(),
                    (ConstantSourceE.constantE() xor 0xba093eb0.toInt()).toChar()
                ),
                prefix, insert, command.header[3], HexUtils.toHex(command.data)
            )
        }

        // GetData
        val getDataCommand = SeosApduFactory.getDataCommand(emptyBytes)
        if (matchesCommand(getDataCommand, command)) {
            // Guards the data[0] read below; without data, only the operation label is returned.
            if (hasData(command)) {
                val data = command.data
                // Byte.toInt() sign-extends, so a first byte of 0x80 or above becomes negative and
                // can match neither constant. Both constants are below 0x80, so they compare as
                // expected.
                val firstTag = data[0].toInt()

                // With this tag the first two bytes are skipped before the hex dump. For example,
                // data 5C 02 DF 01 shows DF01. Data of a single 0x5C byte makes copyOfRange throw,
                // and formatCommand then returns its exception text.
                if (firstTag == firstTagA) {
                    insert = StringDecoder.decodeText(
                        "",
                        (ConstantSourceA.getConstantD() xor 0x98040454.toInt()).toChar(),
                        (ConstantSourceG.getConstantF() xor 0x4cdef9a3).toChar()
                    ) + HexUtils.toHex(
                        Arrays.copyOfRange(data, 2, data.size)
                    )
                } else if (firstTag == firstTagB) {
                    // With this tag only the first byte is skipped, so 4D 70 01 shows 7001.
                    insert = StringDecoder.decode(
                        "",
                        (ConstantSourceE.constantE() xor 0xba093ec6.toInt()).toChar(),
                        (ConstantSourceG.getConstantF() xor 0x4cdef932).toChar(),
                        (ConstantSourceE.constantE() xor 0xba093eba.toInt()).toChar()
                    ) + HexUtils.toHex(
                        Arrays.copyOfRange(data, 1, data.size)
                    )
                }
            }
            return prefix + StringDecoder.decodeText(
                "",
                (ConstantSourceG.getConstantF() xor 0x4cdef9d9).toChar(),
                (ConstantSourceA.getConstantD() xor 0x980404ce.toInt()).toChar()
            ) + insert
        }

        // Put data
        val putDataCommandEmp = SeosApduFactory.putDataCommand()
        if (matchesCommand(putDataCommandEmp, command)) {
            // Empty when the data is missing or no Seos object can be read from it.
            val objectLabel = describeObject(command)

            val labelInsert = if (objectLabel.length != 0) {
                StringDecoder.decodeText(
                    "",
                    (ConstantF.getConstantD() xor 0xaa995504.toInt()).toChar(),
                    (ConstantSourceG.getConstantF() xor 0x4cdef9a2).toChar()
                ) + objectLabel
            } else {
                // insert has not been assigned on this path, so a command without a readable
                // object gets just the operation label.
                insert
            }

            return prefix + StringDecoder.decodeText(
                "",
                (ConstantSourceA.getConstantD() xor 0x980404e6.toInt()).toChar(),
                (ConstantF.getConstantD() xor 0xaa99551d.toInt()).toChar()
            ) + labelInsert
        }

        // AMR
        val amrCommand = SeosApduFactory.amrCommand()
        // The AMR command data is shown entirely in hex after the label.
        if (matchesCommand(amrCommand, command)) {
            return prefix + StringDecoder.decode(
                "",
                (ConstantSourceE.constantE() xor 0xba093e57.toInt()).toChar(),
                (ConstantF.getConstantD() xor 0xaa995500.toInt()).toChar(),
                (ConstantSourceA.getConstantD() xor 0x980404c8.toInt()).toChar()
            ) + HexUtils.toHex(command.data)
        }

        // RemoveApp
        val removeAppCommand = SeosApduFactory.removeApplicationCommand(emptyOid)
        // The removed application's OIDs are listed from the command data through describeObjects.
        if (matchesCommand(removeAppCommand, command)) {
            val reason = StringDecoder.decodeText(
                "",
                (ConstantSourceA.getConstantD() xor 0x980404f2.toInt()).toChar(),
                (ConstantSourceG.getConstantF() xor 0x4cdef9a1).toChar()
            )
            return prefix + reason + describeObjects(command.data)
        }

        // GetResponse
        val getResponseCommand = SeosApduFactory.getResponseCommand(StatusWord.BYTES_REMAINING)
        if (matchesCommand(getResponseCommand, command)) {
            // Le is optional on a command APDU; the length text is added only when it is present.
            if (command.le != null) {
                insert = String.format(
                    StringDecoder.decodeText(
                        "",
                        (ConstantSourceA.getConstantD() xor 0x980404f6.toInt()).toChar(),
                        (ConstantSourceG.getConstantF() xor 0x4cdef9a3).toChar()
                    ),
                    command.le
                )
            }
            val reason = StringDecoder.decode(
                "",
                (ConstantSourceA.getConstantD() xor 0x980404cf.toInt()).toChar(),
                (ConstantF.getConstantD() xor 0xaa99550c.toInt()).toChar(),
                (ConstantSourceE.constantE() xor 0xba093ebf.toInt()).toChar()
            )
            return prefix + reason + insert
        }

        // ActivateAdf
        val activateAdfEmp = SeosApduFactory.activateAdfCommand(
            emptyOid.seosData(), false
        )
        // sameHeader compares all four header bytes, so unlike the checks above a P2 that differs
        // from the reference means no match here.
        if (sameHeader(activateAdfEmp, command)) {
            val reason = StringDecoder.decodeText(
                "",
                (ConstantSourceA.getConstantD() xor 0x98040497.toInt()).toChar(),
                (ConstantSourceG.getConstantF() xor 0x4cdef9a2).toChar()
            )
            return prefix + reason + describeObjects(command.data)
        }

        // ActivateGlobal
        val activateGlobalCommand = SeosApduFactory.activateGlobal()
        // Full-header comparison, so this and the one-time variant below can only both match if
        // the factory gives them the same header.
        if (sameHeader(activateGlobalCommand, command)) {
            val reason = StringDecoder.decodeText(
                "",
                (ConstantSourceG.getConstantF() xor 0x4cdef950).toChar(),
                (ConstantF.getConstantD() xor 0xaa995516.toInt()).toChar()
            )
            return prefix + reason
        }

        // ActivateGlobalOneTime
        val activateGlobalOneTimeCommand = SeosApduFactory.activateGlobalOneTime()
        if (sameHeader(activateGlobalOneTimeCommand, command)) {
            return prefix + StringDecoder.decodeText(
                "",
                (ConstantF.getConstantD() xor 0xaa995586.toInt()).toChar(),
                (ConstantSourceG.getConstantF() xor 0x4cdef9a4).toChar()
            )
        }

        // DeactivateAdf
        val deactivateAdfEmp = SeosApduFactory.deactivateAdfCommand(
            emptyOid.seosData(), false
        )
        // Like ActivateAdf, the OIDs in the data are listed after the label.
        if (sameHeader(deactivateAdfEmp, command)) {
            val reason = StringDecoder.decodeText(
                "",
                (ConstantSourceE.constantE() xor 0xba093e52.toInt()).toChar(),
                (ConstantSourceE.constantE() xor 0xba093ebd.toInt()).toChar()
            )
            return prefix + reason + describeObjects(command.data)
        }

        // DeactivateGlobal
        val deactivateGlobalCommand = SeosApduFactory.deactivateGlobalCommand()
        if (sameHeader(deactivateGlobalCommand, command)) {
            return prefix + StringDecoder.decodeText(
                "",
                (ConstantSourceA.getConstantD() xor 0x980404c8.toInt()).toChar(),
                (ConstantSourceG.getConstantF() xor 0x4cdef9a1).toChar()
            )
        }

        // AKE
        val akeCommand = SeosApduFactory.akeCommand(appletId)
        if (matchesCommand(akeCommand, command)) {
            // Tag 0xA0 holds the value shown first in the AKE detail, next to the TAG_A value.
            val objectId = SeosTag(0xa0)

            val data = parseCommandData(command)
            // Both tags are required; if either is missing, insert stays empty and only the prefix
            // and P2 reach the format pattern.
            if (data != null &&
                data.hasTag(objectId) && data.hasTag(TlvConstants.TAG_A)
            ) {
                val pubKey = data.getValue(objectId)
                val wrappedToken = data.getValue(TlvConstants.TAG_A)
                // substring(0, 16) keeps the first 16 hex characters, that is 8 bytes. A 65-byte
                // value gives 130 hex characters, of which 16 are shown. A value shorter than 8
                // bytes makes substring throw, which formatCommand turns into its exception text.
                insert = StringDecoder.decodeText(
                    "",
                    (ConstantSourceG.getConstantF() xor 0x4cdef91a).toChar(),
                    (ConstantSourceA.getConstantD() xor 0x980404cf.toInt()).toChar()
                ) + HexUtils.toHex(pubKey).substring(0, 16) +
                        StringDecoder.decodeText(
                            "",
                            (ConstantSourceA.getConstantD() xor 0x98040413.toInt()).toChar(),
                            (ConstantSourceE.constantE() xor 0xba093ebc.toInt()).toChar()
                        ) +
                        StringDecoder.decode(
                            "",
                            (ConstantF.getConstantD() xor 0xaa9955ef.toInt()).toChar(),
                            (ConstantSourceA.getConstantD() xor 0x98040452.toInt()).toChar(),
                            (ConstantSourceA.getConstantD() xor 0x980404ce.toInt()).toChar()
                        ) + HexUtils.toHex(wrappedToken).substring(0, 16) +
                        StringDecoder.decode(
                            "",
                            (ConstantSourceA.getConstantD() xor 0x9804049b.toInt()).toChar(),
                            (ConstantSourceA.getConstantD() xor 0x9804048b.toInt()).toChar(),
                            (ConstantSourceA.getConstantD() xor 0x980404ce.toInt()).toChar()
                        )
            }

            // The pattern receives prefix, insert and P2.
            return String.format(
                StringDecoder.decodeText(
                    "",
                    (ConstantSourceA.getConstantD() xor 0x98040473.toInt()).toChar(),
                    (ConstantF.getConstantD() xor 0xaa995514.toInt()).toChar()
                ),
                prefix, insert, command.header[3]
            )
        }

        // GeneralAuthenticateEcc
        val generalAuthEccCommand = SeosApduFactory.generalAuthenticateEcc(appletId)
        if (matchesCommand(generalAuthEccCommand, command)) {
            val data = parseCommandData(command)
            // TAG_A is tested before TAG_C, and each shows only the first 8 bytes of its value in
            // hex.
            if (data != null) {
                if (data.hasTag(TlvConstants.TAG_A)) {
                    insert = StringDecoder.decodeText(
                        "",
                        (ConstantSourceE.constantE() xor 0xba093e7d.toInt()).toChar(),
                        (ConstantSourceE.constantE() xor 0xba093eb0.toInt()).toChar()
                    ) + HexUtils.toHex(
                        data.getValue(TlvConstants.TAG_A)
                    ).substring(0, 16) + StringDecoder.decode(
                        "",
                        (ConstantF.getConstantD() xor 0xaa995597.toInt()).toChar(),
                        (ConstantSourceA.getConstantD() xor 0x980404b8.toInt()).toChar(),
                        (ConstantF.getConstantD() xor 0xaa995513.toInt()).toChar()
                    )
                } else if (data.hasTag(TlvConstants.TAG_C)) {
                    insert = StringDecoder.decode(
                        "",
                        (ConstantSourceG.getConstantF() xor 0x4cdef939).toChar(),
                        (ConstantSourceE.constantE() xor 0xba093e6d.toInt()).toChar(),
                        (ConstantF.getConstantD() xor 0xaa995516.toInt()).toChar()
                    ) + HexUtils.toHex(
                        data.getValue(TlvConstants.TAG_C)
                    ).substring(0, 16) + StringDecoder.decodeText(
                        "",
                        (ConstantSourceA.getConstantD() xor 0x9804040c.toInt()).toChar(),
                        (ConstantSourceG.getConstantF() xor 0x4cdef9a0).toChar()
                    )
                }
            }

            return String.format(
                StringDecoder.decodeText(
                    "",
                    (ConstantSourceE.constantE() xor 0xba093e44.toInt()).toChar(),
                    (ConstantF.getConstantD() xor 0xaa995515.toInt()).toChar()
                ),
                prefix, insert, command.header[3]
            )
        }

        // GeneralAuthenticateEccTerminalMode
        val generalAuthEccTerminalCommand =
            SeosApduFactory.generalAuthenticateEccTerminalMode(appletId)
        if (matchesCommand(generalAuthEccTerminalCommand, command)) {
            val data = parseCommandData(command)
            if (data != null) {
                val commandDataHex = HexUtils.toHex(command.data)
                // The whole data hex is compared with a fixed text before the tag tests, so an
                // exact match takes this label even when the data also holds TAG_A or TAG_C.
                if (StringDecoder.decodeText(
                        "",
                        (ConstantF.getConstantD() xor 0xaa995578.toInt()).toChar(),
                        (ConstantSourceE.constantE() xor 0xba093ebb.toInt()).toChar()
                    ) == commandDataHex
                ) {
                    insert = StringDecoder.decode(
                        "",
                        (ConstantF.getConstantD() xor 0xaa995545.toInt()).toChar(),
                        (ConstantSourceE.constantE() xor 0xba093e96.toInt()).toChar(),
                        (ConstantSourceE.constantE() xor 0xba093ebe.toInt()).toChar()
                    )
                } else if (data.hasTag(TlvConstants.TAG_A)) {
                    insert = StringDecoder.decodeText(
                        "",
                        (ConstantSourceE.constantE() xor 0xba093e17.toInt()).toChar(),
                        (ConstantSourceE.constantE() xor 0xba093ebc.toInt()).toChar()
                    ) + HexUtils.toHex(
                        data.getValue(TlvConstants.TAG_A)
                    ).substring(0, 16) + StringDecoder.decodeText(
                        "",
                        (ConstantSourceE.constantE() xor 0xba093e9e.toInt()).toChar(),
                        (ConstantF.getConstantD() xor 0xaa995513.toInt()).toChar()
                    )
                } else if (data.hasTag(TlvConstants.TAG_C)) {
                    insert = StringDecoder.decodeText(
                        "",
                        (ConstantSourceA.getConstantD() xor 0x980404f6.toInt()).toChar(),
                        (ConstantF.getConstantD() xor 0xaa99551d.toInt()).toChar()
                    ) + HexUtils.toHex(
                        data.getValue(TlvConstants.TAG_C)
                    ).substring(0, 16) + StringDecoder.decode(
                        "",
                        (ConstantF.getConstantD() xor 0xaa9955f9.toInt()).toChar(),
                        (ConstantSourceG.getConstantF() xor 0x4cdef9a2).toChar(),
                        (ConstantSourceG.getConstantF() xor 0x4cdef9a5).toChar()
                    )
                }
            }

            return String.format(
                StringDecoder.decodeText(
                    "",
                    (ConstantSourceA.getConstantD() xor 0x9804046b.toInt()).toChar(),
                    (ConstantSourceG.getConstantF() xor 0x4cdef9a4).toChar()
                ),
                prefix, insert, command.header[3]
            )
        }

        // AdminSelectADF
        val adminSelectAdfCommand = SeosApduFactory.adminSelectAdfCommand(adfIds)
        // As with the other ADF selects, the OIDs in the data are listed through describeObjects.
        if (matchesCommand(adminSelectAdfCommand, command)) {
            val reason = StringDecoder.decodeText(
                "",
                (ConstantSourceG.getConstantF() xor 0x4cdef9c6).toChar(),
                (ConstantSourceA.getConstantD() xor 0x980404c0.toInt()).toChar()
            )
            return prefix + reason + describeObjects(command.data)
        }

        // FileSystemClear
        val fsClearCommand = SeosApduFactory.clearFileSystemCommand()
        if (matchesCommand(fsClearCommand, command)) {
            return prefix + StringDecoder.decode(
                "",
                (ConstantF.getConstantD() xor 0xaa9955f3.toInt()).toChar(),
                (ConstantF.getConstantD() xor 0xaa995571.toInt()).toChar(),
                (ConstantSourceG.getConstantF() xor 0x4cdef9a6).toChar()
            )
        }

        // Initialize file system.
        val initializeFileSystemCommand =
            SeosApduFactory.initializeFileSystemCommand(ByteArray(0))
        // This is the last known operation. Anything unmatched is described by a fixed label
        // followed by the entire command in hex.
        return if (matchesCommand(initializeFileSystemCommand, command)) {
            prefix + StringDecoder.decode(
                "",
                (ConstantSourceG.getConstantF() xor 0x4cdef95e).toChar(),
                (ConstantSourceG.getConstantF() xor 0x4cdef91f).toChar(),
                (ConstantSourceG.getConstantF() xor 0x4cdef9a1).toChar()
            ) + HexUtils.toHex(command.data)
        } else {
            prefix + StringDecoder.decodeText(
                "",
                (ConstantSourceE.constantE() xor 0xba093e7f.toInt()).toChar(),
                (ConstantSourceG.getConstantF() xor 0x4cdef9a6).toChar()
            ) + command.toHexString()
        }
    }

    /**
     * Copies the reference without data, using the live command's secure-messaging and chaining
     * flags, so that any CLA bits those flags set line up before comparison. If the full headers
     * differ, it still returns true when CLA, INS and P1 agree. In practice only those three bytes
     * decide a match. Headers shorter than three bytes make the indexing throw.
     */
    private fun matchesCommand(first: ApduCommand, second: ApduCommand): Boolean {
        var first = first
        val secondMessaging = second.usesSecureMessaging()
        val secondChained = second.isChained
        // Without this copy, a live command using secure messaging or chaining would carry CLA
        // bits that the plain reference lacks, and no operation would match.
        first = first.copyWithoutData(secondMessaging, secondChained)

        val firstHeader = first.header
        val secondHeader = second.header
        if (!Arrays.equals(secondHeader, firstHeader)) {
            val truncatedFirst = byteArrayOf(
                firstHeader[0], firstHeader[1], firstHeader[2]
            )
            val truncatedSecond = byteArrayOf(
                secondHeader[0], secondHeader[1], secondHeader[2]
            )
            return Arrays.equals(truncatedFirst, truncatedSecond)
        } else {
            return true
        }
    }

    /**
     * Reads the first Seos object from the command data and formats its tag number and its data in
     * hex into one label. The result is empty when nothing can be read.
     */
    private fun describeObject(command: ApduCommand): String {
        val objectEmp = parseObject(command)

        var appId = ""
        if (objectEmp != null) {
            // The tag comes from the object's SeosTag and the hex from seosData(), so the label
            // shows the object's own tag and value rather than the raw command bytes.
            val tlvLabel = objectEmp.seosTag().tag()
            val tlvHex = HexUtils.toHex(
                objectEmp.seosData()
            )
            appId = String.format(
                StringDecoder.decodeText(
                    "",
                    (ConstantF.getConstantD() xor 0xaa995592.toInt()).toChar(),
                    (ConstantSourceE.constantE() xor 0xba093ebc.toInt()).toChar()
                ),
                tlvLabel, tlvHex
            )
        }

        return appId
    }

    /**
     * Public entry for parsed commands. Any exception from describeCommand, such as an index or
     * substring error on short data, is replaced by a text holding the exception's simple class
     * name and the full command in hex.
     */
    @JvmStatic
    fun formatCommand(command: ApduCommand): String {
        return try {
            describeCommand(command)
        } catch (exception: Exception) {
            command.toHexString()
            StringDecoder.decode(
                "",
                (ConstantF.getConstantD() xor 0xaa99557b.toInt()).toChar(),
                (ConstantSourceE.constantE() xor 0xba093ebe.toInt()).toChar(),
                (ConstantF.getConstantD() xor 0xaa995513.toInt()).toChar()
            ) + ClassNameUtils.simpleClassName(exception) +
                    StringDecoder.decode(
                        "",
                        (ConstantF.getConstantD() xor 0xaa9955cb.toInt()).toChar(),
                        (ConstantSourceA.getConstantD() xor 0x98040487.toInt()).toChar(),
                        (ConstantF.getConstantD() xor 0xaa995515.toInt()).toChar()
                    ) + command.toHexString() +
                    StringDecoder.decode(
                        "",
                        (ConstantSourceG.getConstantF() xor 0x4cdef9b8).toChar(),
                        (ConstantSourceA.getConstantD() xor 0x980404c7.toInt()).toChar(),
                        (ConstantF.getConstantD() xor 0xaa995512.toInt()).toChar()
                    )
        }
    }

    /**
     * False for both null and zero-length data, which lets callers index data[0] or parse data
     * only after this check.
     */
    private fun hasData(command: ApduCommand): Boolean {
        return command.data != null && command.data.isNotEmpty()
    }

    /**
     * Like matchesCommand, it aligns the reference's flags with the live command first, but it has
     * no three-byte fallback: all header bytes must be equal.
     */
    private fun sameHeader(first: ApduCommand, second: ApduCommand): Boolean {
        val matchCommand = first.copyWithoutData(second.usesSecureMessaging(), second.isChained)
        val firstHeader = matchCommand.header
        val secondHeader = second.header
        return Arrays.equals(secondHeader, firstHeader)
    }

    /**
     * Wraps raw response bytes in ApduResult. formatResult already catches its own failures, so
     * this catch covers errors raised while constructing ApduResult, for example from input that
     * is too short.
     */
    @JvmStatic
    fun describeResponse(apduResponse: ByteArray): String {
        return try {
            formatResult(ApduResult(apduResponse))
        } catch (exception: Exception) {
            HexUtils.toHex(apduResponse)
            StringDecoder.decodeText(
                "",
                (ConstantSourceA.getConstantD() xor 0x98040499.toInt()).toChar(),
                (ConstantSourceG.getConstantF() xor 0x4cdef9aa).toChar()
            ) + ClassNameUtils.simpleClassName(exception) +
                    StringDecoder.decode(
                        "",
                        (ConstantF.getConstantD() xor 0xaa995543.toInt()).toChar(),
                        (ConstantSourceA.getConstantD() xor 0x98040475.toInt()).toChar(),
                        (ConstantF.getConstantD() xor 0xaa995514.toInt()).toChar()
                    ) + HexUtils.toHex(apduResponse) +
                    StringDecoder.decode(
                        "",
                        (ConstantSourceE.constantE() xor 0xba093e77.toInt()).toChar(),
                        (ConstantF.getConstantD() xor 0xaa99551e.toInt()).toChar(),
                        (ConstantF.getConstantD() xor 0xaa995516.toInt()).toChar()
                    )
        }
    }

    /**
     * Parses raw bytes with ApduCommand.parse and hands off to formatCommand. Since formatCommand
     * catches describer failures itself, this catch covers parse errors and returns the exception
     * class name with the raw hex.
     */
    @JvmStatic
    fun describeCommandBytes(apduCommand: ByteArray): String {
        return try {
            val command = ApduCommand.parse(apduCommand)
            formatCommand(command)
        } catch (exception: Exception) {
            HexUtils.toHex(apduCommand)
            StringDecoder.decodeText(
                "",
                (ConstantSourceE.constantE() xor 0xba093e6c.toInt()).toChar(),
                (ConstantSourceE.constantE() xor 0xba093eba.toInt()).toChar()
            ) + ClassNameUtils.simpleClassName(exception) +
                    StringDecoder.decodeText(
                        "",
                        (ConstantSourceA.getConstantD() xor 0x980404ed.toInt()).toChar(),
                        (ConstantSourceE.constantE() xor 0xba093eb9.toInt()).toChar()
                    ) + HexUtils.toHex(apduCommand) +
                    StringDecoder.decode(
                        "",
                        (ConstantF.getConstantD() xor 0xaa995598.toInt()).toChar(),
                        (ConstantF.getConstantD() xor 0xaa995534.toInt()).toChar(),
                        (ConstantSourceG.getConstantF() xor 0x4cdef9a0).toChar()
                    )
        }
    }

    /**
     * Builds the response text in three parts: a cleaned status name, the status word in hex, and,
     * only when the response carries data, a label formatted with the data length in bytes.
     */
    private fun describeStatus(result: ApduResult): String {
        val statusDescription: String = if (!result.hasData()) {
            ""
        } else {
            // The data size is the only format argument, so a 12-byte response body puts 12 into
            // the pattern.
            String.format(
                StringDecoder.decode(
                    "",
                    (ConstantSourceE.constantE() xor 0xba093edf.toInt()).toChar(),
                    (ConstantSourceA.getConstantD() xor 0x9804044a.toInt()).toChar(),
                    (ConstantSourceA.getConstantD() xor 0x980404cd.toInt()).toChar()
                ),
                result.data().size,
            )
        }

        // Starts from the status word's toString and cuts out the part between two marker texts.
        // The start marker is kept and the end marker is dropped. If either marker is absent,
        // indexOf gives -1 and substring throws; formatResult catches this.
        var status: String = result.status().toString()

        status = status.substring(
            status.indexOf(
                StringDecoder.decode(
                    " ",
                    (ConstantSourceE.constantE() xor 0xba093e3e.toInt()).toChar(),
                    (ConstantF.getConstantD() xor 0xaa9955c1.toInt()).toChar(),
                    (ConstantF.getConstantD() xor 0xaa995515.toInt()).toChar()
                )
            ),
            status.indexOf(
                StringDecoder.decode(
                    "",
                    (ConstantSourceA.getConstantD() xor 0x980404ab.toInt()).toChar(),
                    (ConstantF.getConstantD() xor 0xaa9955a4.toInt()).toChar(),
                    (ConstantSourceE.constantE() xor 0xba093eb9.toInt()).toChar()
                )
            )
        )
        // Two texts are deleted outright and a third is replaced, applied in this order on the
        // already trimmed status text.
        status =
            status
                .replace(
                    StringDecoder.decodeText(
                        "",
                        (ConstantSourceA.getConstantD() xor 0x98040402.toInt()).toChar(),
                        (ConstantF.getConstantD() xor 0xaa995513.toInt()).toChar()
                    ), ""
                )
                .replace(
                    StringDecoder.decode(
                        "",
                        (ConstantSourceG.getConstantF() xor 0x4cdef9cc).toChar(),
                        (ConstantF.getConstantD() xor 0xaa99550d.toInt()).toChar(),
                        (ConstantSourceG.getConstantF() xor 0x4cdef9a1).toChar()
                    ), ""
                )
                .replace(
                    StringDecoder.decodeText(
                        "",
                        (ConstantSourceE.constantE() xor 0xba093e09.toInt()).toChar(),
                        (ConstantF.getConstantD() xor 0xaa995517.toInt()).toChar()
                    ),
                    StringDecoder.decode(
                        "",
                        (ConstantSourceA.getConstantD() xor 0x98040435.toInt()).toChar(),
                        (ConstantSourceA.getConstantD() xor 0x98040481.toInt()).toChar(),
                        (ConstantF.getConstantD() xor 0xaa995513.toInt()).toChar()
                    )
                )

        // The status hex comes from the status object itself, not from the trimmed text, so it is
        // shown even when the name cleanup removed most of the text.
        return status + StringDecoder.decodeText(
            "",
            (ConstantSourceE.constantE() xor 0xba093e43.toInt()).toChar(),
            (ConstantF.getConstantD() xor 0xaa995516.toInt()).toChar()
        ) + result.status().toHexString() + StringDecoder.decodeText(
            "",
            (ConstantSourceG.getConstantF() xor 0x4cdef90b).toChar(),
            (ConstantSourceE.constantE() xor 0xba093eb0.toInt()).toChar()
        ) + statusDescription
    }

    /**
     * Converts any parse exception into null, so callers only need a null check. Missing or empty
     * data also gives null.
     */
    private fun parseCommandData(command: ApduCommand): TlvConstants? {
        var data: TlvConstants? = null

        if (hasData(command)) {
            try {
                data = TlvConstants.parseTlv(command.data)
            } catch (exception: Exception) {
                // unparsable data is described without its TLV content
            }
        }

        return data
    }

    /**
     * An OID with no bytes, used only to build reference commands whose data is stripped before
     * header comparison.
     */
    private val emptyOid: Oid =
        Oid(byteArrayOf())
    /**
     * Zero-length data for the GetData reference command; only its header is compared.
     */
    private val emptyBytes = ByteArray(0)

    /**
     * Reads the first Seos object from the data. Only IOException is turned into null; any other
     * exception from reading propagates to formatCommand's catch.
     */
    private fun parseObject(command: ApduCommand): SeosObject? {
        var `object`: SeosObject? = null

        if (hasData(command)) {
            try {
                `object` = SeosInputStream(command.data).readObject()
            } catch (e: IOException) {
                // unreadable data yields no object
            }
        }

        return `object`
    }

    /**
     * tlvEncode produces the tag-length-value encoding that ASN1ObjectIdentifier.getInstance
     * parses, and id yields the dotted form such as 1.2.840.
     */
    private fun oidToString(oid: Oid): String {
        val decodedOid = ASN1ObjectIdentifier.getInstance(oid.tlvEncode())
        return decodedOid.id
    }

    /**
     * Reads Seos objects one after another until a read throws IOException, which the inner catch
     * turns into null and which ends generateSequence. If readObject returns null, the sequence
     * also ends. OID objects become dotted strings, every other object is dropped, and the kept
     * strings are joined with a separator. The lazy sequence is consumed once by joinToString. The
     * outer catch handles an IOException raised outside that loop and returns a fixed text.
     */
    private fun describeObjects(commandData: ByteArray): String {
        return try {
            val stream = SeosInputStream(commandData)

            // iterate over the objects in commandData, keeping only OIDs
            val seosObjects = generateSequence {
                try {
                    stream.readObject()
                } catch (exception: IOException) {
                    null
                }
            }

            seosObjects.mapNotNull { seosObject ->
                if (seosObject is Oid) {
                    // The smart cast from the is-check lets the object be passed as an Oid.
                    oidToString(seosObject)
                } else {
                    // built for the non-OID object but not logged
                    val description = StringDecoder.decodeText(
                        "",
                        (ConstantSourceG.getConstantF() xor 0x4cdef989).toChar(),
                        (ConstantSourceG.getConstantF() xor 0x4cdef9a0).toChar()
                    ) + ClassNameUtils.simpleClassName(seosObject)
                    // Returning null makes mapNotNull drop every non-OID object from the joined
                    // result.
                    null
                }
            }.joinToString(
                separator = StringDecoder.decode(
                    "",
                    (ConstantSourceE.constantE() xor 0xba093e4d.toInt()).toChar(),
                    (ConstantSourceA.getConstantD() xor 0x980404f8.toInt()).toChar(),
                    (ConstantF.getConstantD() xor 0xaa995510.toInt()).toChar()
                )
            )
        } catch (exception: IOException) {
            StringDecoder.decode(
                "",
                (ConstantF.getConstantD() xor 0xaa995582.toInt()).toChar(),
                (ConstantF.getConstantD() xor 0xaa9955f6.toInt()).toChar(),
                (ConstantSourceE.constantE() xor 0xba093eb9.toInt()).toChar()
            )
        }
    }

    /**
     * Public entry for parsed responses. Any failure in describeStatus, such as a missing marker
     * in the status text, is returned as a fixed text around the exception's simple class name.
     */
    @JvmStatic
    fun formatResult(apduResult: ApduResult): String {
        return try {
            describeStatus(apduResult)
        } catch (exception: Exception) {
            StringDecoder.decode(
                "",
                (ConstantSourceE.constantE() xor 0xba093e6b.toInt()).toChar(),
                (ConstantSourceA.getConstantD() xor 0x980404eb.toInt()).toChar(),
                (ConstantSourceG.getConstantF() xor 0x4cdef9a1).toChar()
            ) + ClassNameUtils.simpleClassName(exception) +
                    StringDecoder.decode(
                        "",
                        (ConstantSourceE.constantE() xor 0xba093e9c.toInt()).toChar(),
                        (ConstantSourceG.getConstantF() xor 0x4cdef962).toChar(),
                        (ConstantSourceE.constantE() xor 0xba093eba.toInt()).toChar()
                    )
        }
    }

}
