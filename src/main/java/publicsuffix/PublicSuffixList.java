package publicsuffix;

import d0.b;

import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

import codec.StringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.IDN;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import k.c_2;

/**
 * Access to the public suffix list, loaded lazily from a bundled resource.
 */
public final class PublicSuffixList {

    public static String dataResource = "";

    static {
        dataResource = StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Label that stands for a wildcard rule.
     */
    private static final byte[] WILDCARD_RULE = new byte[] { '*' }; // "*"

    private static final String[] EMPTY_RULES = new String[0];

    /**
     * Default implicit rule
     */
    private static final String DEFAULT_RULES[] = new String[] {
            StringDecoder.decode(new byte[]{}, "")
    };

    private static final PublicSuffixList INSTANCE = new PublicSuffixList();

    private static final byte EXCEPTION_MARKER = (byte) '!';

    private final AtomicBoolean loadStarted = new AtomicBoolean(false);
    private final CountDownLatch loadLatch = new CountDownLatch(1);

    /**
     * The newline-separated rules.
     */
    private byte[] rules;

    /**
     * The newline-separated exception rules.
     */
    private byte[] exceptionRules;

    private void loadWithRetry() {
        boolean interrupted = false;

        try {
            while (true) {
                try {
                    loadRules();
                    return;
                } catch ( InterruptedIOException e ) {
                    interrupted = true;
                } catch ( IOException e ) {
                    c_2.d().a(5, StringDecoder.decode(new byte[]{}, ""), e);
                    return;
                }
            }
        } finally {
            loadLatch.countDown();
            if ( interrupted ) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static PublicSuffixList getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the effective top-level domain plus one more label, or null if the domain is itself
     * a public suffix.
     *
     * @param domain the domain name to evaluate
     * @return the registrable domain
     * @throws NullPointerException if domain is null
     * @throws IllegalStateException if the rules could not be loaded
     */
    public String getRegistrableDomain(String domain) {
        if (domain == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{}, ""));
        }

        String[] domainLabels = IDN.toUnicode(domain).split(StringDecoder.decode(new byte[]{}, ""));
        String[] rule = findMatchingRules(domainLabels);

        // Break apart the rule into its components, and use those to find out how much of the domain
        // is made from the public suffix.
        int domainParts = domainLabels.length;
        int publicSuffixParts = rule.length;

        if (domainParts == publicSuffixParts && rule[0].charAt(0) != EXCEPTION_MARKER) {
            return null; // The domain is a public suffix.
        } else if (rule[0].charAt(0) == EXCEPTION_MARKER) {
            publicSuffixParts = rule.length; // Exception rules hold the effective TLD plus one.
         } else {
            publicSuffixParts += 1;
         }

        // Join the last labels of the original domain.
        StringBuilder registeredDomain = new StringBuilder();
        String[] parts = domain.split(StringDecoder.decode(new byte[]{}, ""));
        for ( int i = domainParts - publicSuffixParts; i < parts.length; i++ ) {
            registeredDomain.append(parts[i]);
            registeredDomain.append('.');
        }
        registeredDomain.deleteCharAt(registeredDomain.length() - 1);
        return registeredDomain.toString();

    }

    /**
     * Returns the labels of the best matching rule for the given domain labels.
     *
     * @throws IllegalStateException if the rules could not be loaded
     */
    private String[] findMatchingRules(String[] domainLabels) {
        if ( !loadStarted.get() && loadStarted.compareAndSet(false, true) ) {
            loadWithRetry();
        } else {
            try {
                loadLatch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        synchronized (this) {
            if (rules == null) {
                throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
            }
        }

        int labelCount = domainLabels.length;
        byte[][] domainLabelsUtf8Bytes = new byte[labelCount][];
        for ( int i = 0; i < domainLabels.length; i++ ) {
            domainLabelsUtf8Bytes[i] = domainLabels[i].getBytes(b.j);
         }

        // Look for an exact match, starting at the leftmost label.
        String exactMatch = null;
        for ( int labelIndex = 0; labelIndex < labelCount; labelIndex++ ) {
            String rule = binarySearchRule(rules, domainLabelsUtf8Bytes, labelIndex);
            if (rule != null) {
                exactMatch = rule;
                break;
            }
        }

        // Look for a wildcard match, replacing the labels one after another with the wildcard.
        String wildcardMatch = null;
        if ( labelCount > 1 ) {
            byte[][] labelsWithWildcard = domainLabelsUtf8Bytes.clone();
            for ( int labelIndex = 0; labelIndex < labelsWithWildcard.length - 1; labelIndex++ ) {
                labelsWithWildcard[labelIndex] = WILDCARD_RULE;
                String rule = binarySearchRule(rules, labelsWithWildcard, labelIndex);
                if (rule != null) {
                    wildcardMatch = rule;
                    break;
                }
            }
        }

        // Exception rules are only looked up after a wildcard match.
        String exception = null;
        if (wildcardMatch != null) {
            for (int labelIndex = 0; labelIndex < labelCount - 1; labelIndex++) {
                String rule = binarySearchRule(exceptionRules, domainLabelsUtf8Bytes, labelIndex);
                if (rule != null) {
                    exception = rule;
                    break;
                }
           }
        }

        // A matching exception rule takes precedence.
        if ( exception != null ) {
             return ( StringDecoder.decode(new byte[]{}, "") + exception ).split(StringDecoder.decode(new byte[]{}, ""));
         }

        if ( exactMatch == null && wildcardMatch == null ) {
            return DEFAULT_RULES;
        }

        String[] exactRuleLabels;
        if ( exactMatch != null ) {
            exactRuleLabels = exactMatch.split(StringDecoder.decode(new byte[]{}, ""));
        } else {
            exactRuleLabels = EMPTY_RULES;
         }

        String[] wildcardRuleLabels;
        if ( wildcardMatch != null ) {
            wildcardRuleLabels = wildcardMatch.split(StringDecoder.decode(new byte[]{}, ""));
        } else {
            wildcardRuleLabels = EMPTY_RULES;
        }

        return exactRuleLabels.length > wildcardRuleLabels.length
                ? exactRuleLabels
                : wildcardRuleLabels;
    }

    /**
     * Returns the rule that matches {@code labels} from {@code labelIndex} on, or null if no rule matches.
     */
    private static String binarySearchRule(byte[] rules, byte[][] labels, int labelIndex) {
        int low = 0;
        int high = rules.length;

        String match = null;
        while ( low < high ) {
            // Binary search to find a rule that matches the label(s) starting at labelIndex.

            // Initial rule position for each search.
            int mid = ( low + high ) / 2;

            // Move backward until we find the rule line delimiter (\n). This effectively rounds down
            // to the nearest full rule.
            while ( mid > -1 && rules[mid] != '\n' ) {
                mid--;
            }
            mid++;

            // Figure out how long the rule is.
            int end;
            int ruleLength = 1;
            while ( rules[end = mid + ruleLength] != '\n' ) {
                ruleLength++;
            }

            int ruleByteIndex = mid;
            int ruleByteOffset = 0;
            int labelByteIndex = 0;
            int labelByteOffset = 0;

            int labelByte;
            int ruleByte;

            int compareResult;

            while ( true ) {
                // Is a dot between two labels due?
                if ( labelByteOffset != 0 ) {
                    labelByteOffset = 0;
                    labelByte = '.';
                } else {
                    labelByte = labels[labelIndex]
                            [labelByteIndex] & 0xff;
                }

                ruleByte = rules[ruleByteIndex + ruleByteOffset] & 0xff;

                // Do the rule and label parts match?
                compareResult = labelByte - ruleByte;
                if ( compareResult != 0 ) {
                    break;
                }

                // Advance to the next byte.
                ruleByteOffset++;
                labelByteIndex++;

                // Is the whole rule compared?
                if ( ruleByteOffset == ruleLength ) {
                    break;
                }

                // Is this the last byte in the current label part?
                if ( labels[labelIndex].length == labelByteIndex ) {
                    // Is this the last part?
                    if ( labelIndex == labels.length - 1 ) {
                        break;
                    }

                    // Move on to the next part, after a dot.
                    labelIndex++;
                    labelByteOffset = -1;
                    labelByteIndex = -1;
                }
            }

            if ( compareResult < 0 ) {
                high = mid - 1;
             } else if ( compareResult > 0 ) {
                low = end + 1;
            } else {
                // The compared bytes match; compare how many bytes are left in the rule and in the labels.

                int suffixComparisonLength = ruleLength - ruleByteOffset;
                int suffixLength;
                for ( suffixLength = labels[labelIndex].length - labelByteIndex; ++labelIndex < labels.length; suffixLength += labels[labelIndex].length ) {
                    // Move on to the next label part.
                }

                if ( suffixLength < suffixComparisonLength ) {
                    // The rule is longer than the labels. Look "before" the current rule.
                    high = mid - 1;
                } else if ( suffixLength > suffixComparisonLength ) {
                    // The labels are longer than the rule. Look "after" the current rule.
                    low = end + 1;
                 } else {
                    // We found a rule that matches. No need to search any further.
                    match = new String(rules, mid, ruleLength, b.j);
                    break;
                }
            }
        }

        return match;
    }

    private void loadRules() throws IOException {
        InputStream inputStream = PublicSuffixList.class.getResourceAsStream(dataResource);
        if ( inputStream == null ) {
            return;
        }

        byte[] rules_;
        byte[] exceptionRules_;

        BufferedSource bufferedSource = Okio.buffer(new GzipSource(Okio.source(inputStream)));
        try {
            int totalBytes = bufferedSource.readInt();
            rules_ = new byte[totalBytes];
            bufferedSource.readFully(rules_);

            totalBytes = bufferedSource.readInt();
            exceptionRules_ = new byte[totalBytes];
            bufferedSource.readFully(exceptionRules_);
        } finally {
            b.a(bufferedSource);
        }

        synchronized (this) {
            this.rules = rules_;
            this.exceptionRules = exceptionRules_;
        }
    }

    /**
     * Sets the lists of rules directly.
     */
     void setRules(byte[] rules, byte[] exceptionRules) {
        this.rules = rules;
        this.exceptionRules = exceptionRules;
        loadStarted.set(true);
        loadLatch.countDown();
    }
}
