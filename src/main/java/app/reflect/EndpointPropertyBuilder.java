/*
 * Assembles the property map sent to the endpoint API from four sources plus fixed secure-element
 * values: the API configuration, caller-supplied application properties, device settings and
 * endpoint info. buildPropertiesFromEndpoint only unpacks an EndpointContext and delegates to
 * buildProperties, which fills one TreeMap through the private put methods in a fixed order. The
 * map is sorted by the enum's natural (declaration) order, so key order does not depend on
 * insertion order. Any entry written by a later step would replace an earlier one with the same
 * key. Values may be null, which TreeMap accepts.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;

import java.util.Map;
import java.util.TreeMap;

public final class EndpointPropertyBuilder {

  /**
   * Always null, so every built map holds SSD_DIVERSIFICATION_DATA with a null value.
   */
  private static final String diversificationData = null;
  private static final String textConstantOne = StringDecoder.decodeText("", (char)(0xaa99551b ^ CharKeyA.getConstantC()), (char)(0x980404cc ^ ConstantSourceA.getConstantD()));
  private static final String textConstantTwo = StringDecoder.decodeText("", (char)(0xaa995559 ^ CharKeyA.getConstantC()), (char)(0x980404c1 ^ ConstantSourceA.getConstantD()));

  private EndpointPropertyBuilder() {}

  /**
   * Skipped entirely when credentials is null, so none of these keys appear then. Boolean getters
   * become "true" or "false" text.
   */
  private static void putDeviceProperties(
      final SettingsStore2 credentials, final Map<EndpointApiProperty, String> props) {
    if (credentials != null) {
      props.put(EndpointApiProperty.OS_VERSION, credentials.getCertificate());
      props.put(EndpointApiProperty.PUSH_PROVIDER, credentials.getSecretKey());
      props.put(
          EndpointApiProperty.BLE_CAPABILITY, Boolean.toString(credentials.isVerified()));
      props.put(
          EndpointApiProperty.HCE_CAPABILITY, Boolean.toString(credentials.hasPendingUpdate()));
      // Written as the constant "false" whatever the device reports.
      props.put(EndpointApiProperty.NFC_CAPABILITY, Boolean.toString(Boolean.FALSE));
      props.put(EndpointApiProperty.OPEN_MOBILE_API, credentials.getServerUrl());
      props.put(EndpointApiProperty.DEVICE_MANUFACTURER, credentials.getVersionName());
      props.put(EndpointApiProperty.DEVICE_MODEL, credentials.getClientId());
      props.put(EndpointApiProperty.SIM_OPERATOR, credentials.getChannelName());
      props.put(EndpointApiProperty.ROOT_DETECTED, Boolean.toString(credentials.isActive()));
      props.put(EndpointApiProperty.MOBILE_SDK_VERSION, credentials.getLocale());
      props.put(EndpointApiProperty.ACCESS_TOKEN, credentials.getUserName());
    }
  }

  /**
   * The configuration has no null check and is read first, so a null configuration throws
   * NullPointerException. A null endpointInfo, credentials or applicationProperties only leaves
   * out that group's entries.
   */
  public static Map<EndpointApiProperty, String> buildProperties(
      final EndpointInfo endpointInfo,
      final SettingsStore2 credentials,
      final ApiConfiguration configuration,
      ApplicationProperty[] applicationProperties) {
    final var propertiesMap = new TreeMap<EndpointApiProperty, String>();
    putConfigurationProperties(configuration, propertiesMap);
    putApplicationProperties(applicationProperties, propertiesMap);
    putDeviceProperties(credentials, propertiesMap);
    putEndpointInfoProperties(endpointInfo, propertiesMap);
    putSecureElementProperties(propertiesMap);
    return propertiesMap;
  }

  private static void putConfigurationProperties(
      ApiConfiguration configuration, Map<EndpointApiProperty, String> propertiesMap) {
    propertiesMap.put(
        EndpointApiProperty.APPLICATION_VERSION, configuration.applicationDescription());
    propertiesMap.put(EndpointApiProperty.APPLICATION_ID, configuration.applicationId());
    propertiesMap.put(
        EndpointApiProperty.APP_ID_FOR_NOTIFICATION, configuration.appIdForNotification());
  }

  /**
   * Varargs lets callers pass no application properties; the array is then empty rather than null,
   * so PUSH_ID is simply absent.
   */
  public static Map<EndpointApiProperty, String> buildPropertiesFromEndpoint(
      EndpointContext endpoint, ApplicationProperty... applicationProperties) {
    return buildProperties(
        endpoint.getEndpointInfo(),
        endpoint.getCredentials(),
        endpoint.getApiConfiguration(),
        applicationProperties);
  }

  /**
   * Only PUSH_ID entries are copied; every other key is ignored. If several PUSH_ID entries are
   * given, the last one wins. For example, values "a" then "b" leave "b". A null element inside
   * the array throws on key().
   */
  private static void putApplicationProperties(
      ApplicationProperty[] applicationProperties,
      Map<EndpointApiProperty, String> propertiesMap) {
    if (applicationProperties != null) {
      for (ApplicationProperty applicationProperty : applicationProperties) {
        if (applicationProperty.key() == ApplicationProperty.Key.PUSH_ID) {

          propertiesMap.put(EndpointApiProperty.PUSH_ID, applicationProperty.value());
        }
      }
    }
  }

  /**
   * Fills three keys that do not depend on any input. Two of them come from decoded constant
   * strings.
   */
  private static void putSecureElementProperties(Map<EndpointApiProperty, String> propertiesMap) {
    propertiesMap.put(
        EndpointApiProperty.SECURE_ELEMENT_TYPE, StringDecoder.decode("", (char)(0x98040499 ^ ConstantSourceA.getConstantD()), (char)(0xba093ee8 ^ ConstantSourceB.getConstantA()), (char)(0xaa995513 ^ CharKeyA.getConstantC())));
    propertiesMap.put(EndpointApiProperty.SSD_DIVERSIFICATION_DATA, diversificationData);
    propertiesMap.put(
        EndpointApiProperty.SECURE_ELEMENT_ISSUER_ID, StringDecoder.decode("", (char)(0xba093ea5 ^ ConstantSourceB.getConstantA()), (char)(0xaa9955e6 ^ CharKeyA.getConstantC()), (char)(0x4cdef9a7 ^ ConstantSourceC.getConstantB())));
  }

  private static void putEndpointInfoProperties(
      EndpointInfo endpointInfo, Map<EndpointApiProperty, String> propertiesMap) {
    // With no endpoint info, the map carries no algorithm, version, username or endpoint id keys.
    if (endpointInfo != null) {
      // Algorithm ids are stored as decimal text via String.valueOf.
      propertiesMap.put(
          EndpointApiProperty.HASH_ALG,
          String.valueOf(endpointInfo.getHashAlgorithm().algorithmId()));
      propertiesMap.put(
          EndpointApiProperty.ENC_ALG,
          String.valueOf(endpointInfo.getEncryptionAlgorithm().algorithmId()));
      propertiesMap.put(
          EndpointApiProperty.FILE_SYSTEM_SIZE, endpointInfo.getAllocatedFileSystemSize());
      propertiesMap.put(
          EndpointApiProperty.SEOS_VERSION, endpointInfo.getEndpointAppVersion());
      propertiesMap.put(EndpointApiProperty.TOOLS_VERSION, endpointInfo.getToolsVersion());
      propertiesMap.put(
          EndpointApiProperty.FILE_SYSTEM_VERSION, endpointInfo.getFileSystemVersion());
      // The SNMP username is added only while the endpoint is not yet personalized.
      if (!endpointInfo.isPersonalized()) {
        propertiesMap.put(EndpointApiProperty.SNMP_USERNAME, endpointInfo.getUsername());
      }
      // The endpoint id is added only when it is non-null and differs from one fixed decoded
      // string.
      if (endpointInfo.getSeosId() != null
          && !endpointInfo.getSeosId().equals(StringDecoder.decode("", (char)(0xaa995583 ^ CharKeyA.getConstantC()), (char)(0x4cdef94e ^ ConstantSourceC.getConstantB()), (char)(0xba093eb9 ^ ConstantSourceB.getConstantA())))) {
        propertiesMap.put(EndpointApiProperty.ENDPOINT_ID, endpointInfo.getSeosId());
      }
    }
  }
}
