/*
 * Supplies the complete text of two legal documents, a privacy policy and terms and conditions, as
 * constants that a screen can render natively instead of loading a web page. Each document is
 * split into a headline string, a subtitle string and an ordered list of sections. Every section
 * is built by calling LegalSection with a heading string and a list of paragraph strings. Nothing
 * is computed, localised or fetched here, so any change to the published wording must be copied
 * into these literals by hand. The two documents share no values, and each can be read on its own.
 */
package com.talvano.app.ui.legal

/**
 * A single Kotlin object, so every property below is initialised once on first access to the
 * object and the same instances are returned afterwards. The six properties fall into two parallel
 * groups, headline, subtitle and sections, which lets one screen layout serve both documents by
 * swapping the group it reads.
 */
object CracktetLegalContent {
    /**
     * Page heading for the privacy document, kept separate from the section list so a screen can
     * place it in a title area rather than the scrolling body.
     */
    val privacyHeadline =
        "Privacy Policy — TalvaNo (Competitive Exam Preparation Platform)"
    /**
     * Deliberately carries no effective date; the wording sends the reader to the website for the
     * current version, so the in-app text can fall behind without stating a wrong date.
     */
    val privacySubtitle =
        "Effective date: see published policy on the website for the latest version."

    /**
     * Privacy policy body as eight sections holding fourteen paragraphs in total: seven numbered
     * sections followed by an unnumbered Contact section. The numbers are part of each heading
     * string and not derived from list position, so inserting, removing or reordering a section
     * means renumbering the following headings by hand. A section with several entries in its
     * inner list keeps each entry as a separate paragraph, so the split points of the text are
     * fixed here rather than by the renderer. The list is read-only, so callers cannot alter the
     * policy at runtime.
     */
    val privacySections = listOf(
        LegalSection(
            "1. Overview",
            listOf(
                "TalvaNo (“we”, “our”, “us”) is committed to protecting the privacy and personal information of students and users preparing for competitive examinations such as MPSC, Police, Talathi, Banking, MAHA TET and similar exams. This Privacy Policy explains how we collect, use, store, and safeguard your information when you access our website, mobile application, online mock tests, and related educational services. By using the TalvaNo platform, you agree to the terms outlined in this Privacy Policy.",
            ),
        ),
        LegalSection(
            "2. Information We Collect",
            listOf(
                "As a competitive exam preparation platform, we collect personal information that you voluntarily provide during registration and while using our services. This includes details such as your name, mobile number, email address, and academic preferences, which are necessary to create your account and personalize your exam preparation experience. When you enroll in test series, mock exams, or premium study materials, payments are processed securely through authorized third-party payment gateways. TalvaNo does not store your complete credit or debit card details; we only receive confirmation of successful transactions.",
                "In addition to personal information, we may collect non-personal and exam-related data such as device type, browser type, IP address, login activity, test attempt history, scores, time spent on questions, and performance analytics. This data is essential for providing detailed insights into your preparation, identifying strengths and weaknesses, and improving the quality of our mock tests and learning content.",
            ),
        ),
        LegalSection(
            "3. How We Use Information",
            listOf(
                "The information collected is primarily used to deliver and enhance our exam preparation services. This includes creating and managing user accounts, providing access to mock tests and question banks, generating performance reports, offering personalized recommendations, sending exam-related alerts and updates, and providing customer support. We may also use aggregated data for research and analysis to improve the effectiveness and accuracy of our test series.",
            ),
        ),
        LegalSection(
            "4. Sharing, Compliance, and Fair Use",
            listOf(
                "We respect your privacy and do not sell or rent your personal information to third parties. However, we may share limited data with trusted service providers such as payment gateways, cloud hosting providers, and technical partners who assist in running the platform. Additionally, we may disclose user information if required by law or to prevent fraud, cheating, or misuse of the examination system.",
                "To maintain the integrity of the exam environment, TalvaNo may monitor user activity during mock tests, including timing, navigation patterns, and response behavior. This helps ensure fair usage and prevents malpractice such as multiple account usage or unauthorized access.",
            ),
        ),
        LegalSection(
            "5. Security, Cookies, and Data Retention",
            listOf(
                "We implement reasonable technical and security measures to protect your personal data from unauthorized access, misuse, or disclosure. However, no digital system can guarantee complete security, and users are advised to protect their login credentials and avoid sharing their accounts with others.",
                "TalvaNo uses cookies and similar technologies to enhance user experience, remember preferences, and analyze platform usage. These cookies help us optimize performance and provide a smoother test-taking experience. Users can disable cookies through their browser settings, but some features of the platform may not function properly as a result.",
                "We retain user data for as long as it is necessary to provide our services and comply with legal obligations. Even after account deletion, certain data such as test performance records or transaction details may be retained for reporting, audit, or legal purposes.",
            ),
        ),
        LegalSection(
            "6. User Rights and External Links",
            listOf(
                "Users have the right to access and update their personal information through their account settings. If you wish to correct inaccuracies or request account deletion, you may contact us. Such requests will be processed in accordance with applicable laws, subject to necessary data retention requirements.",
                "Our platform may contain links to third-party websites or services related to exams or education. TalvaNo is not responsible for the privacy practices or content of such external platforms, and users are encouraged to review their policies before sharing personal information.",
            ),
        ),
        LegalSection(
            "7. Children's Privacy and Policy Updates",
            listOf(
                "TalvaNo is designed primarily for students preparing for competitive exams such as MPSC, Police, Banking, Talathi and MAHA TET. We do not knowingly collect personal information from children under the age of 13. Parents and guardians are advised to supervise younger users when accessing online educational services.",
                "We may update or modify this Privacy Policy from time to time to reflect changes in our services or legal requirements. Any updates will be posted on this page, and continued use of the platform will be considered acceptance of the revised policy.",
            ),
        ),
        LegalSection(
            "Contact",
            listOf(
                "If you have any questions, concerns, or requests regarding this Privacy Policy or your data, you may contact us at contact@studyprep.example.",
            ),
        ),
    )

    /**
     * Page heading for the terms document, parallel to privacyHeadline so the same layout can show
     * either document.
     */
    val termsHeadline =
        "Terms & Conditions — TalvaNo (Competitive Exam Preparation Platform)"
    /**
     * Short instruction shown under the terms headline; unlike privacySubtitle it makes no
     * reference to versions or dates.
     */
    val termsSubtitle =
        "Please read these terms carefully before using our website, app, or services."

    /**
     * Terms body as eight sections holding twenty-two paragraphs: seven numbered sections followed
     * by an unnumbered Contact Information section, with numbering again written into the heading
     * text rather than derived from position. Most paragraphs open with a short label and a colon,
     * such as "Eligibility:", as plain text inside the string, so any bold styling of that label
     * would have to split the string at the first colon. The refund paragraph points the reader to
     * a separate full policy page and to Help in the app, so that wording has to stay in step with
     * wherever those actually live.
     */
    val termsSections = listOf(
        LegalSection(
            "1. User Eligibility & Registration",
            listOf(
                "Eligibility: The TalvaNo platform is intended for students preparing for competitive examinations such as MPSC, Police, Talathi, Banking, MAHA TET and similar exams. Users must be at least 13 years of age. If the user is a minor, usage must be under the supervision of a parent or guardian.",
                "Account Security: Users are solely responsible for maintaining the confidentiality of their login credentials, including username and password. Any activity performed through the registered account shall be deemed to be carried out by the account holder. TalvaNo shall not be liable for any unauthorized access resulting from negligence in protecting login details.",
                "One Account Rule: Each user is permitted to create and operate only one account. Creating multiple accounts, using fake identities, or sharing login credentials with others is strictly prohibited. Any violation may lead to suspension or permanent termination of the account without prior notice and without refund.",
                "Accuracy: Users agree to provide true, accurate, and complete information such as name, email address, and mobile number during registration. Providing false or misleading information may result in restriction or termination of access to the platform.",
            ),
        ),
        LegalSection(
            "2. Intellectual Property",
            listOf(
                "Content Ownership: All content available on TalvaNo, including but not limited to test questions, answer keys, explanations, study materials, graphics, design elements, logos, and software, is the exclusive property of TalvaNo and is protected under applicable intellectual property laws.",
                "Usage License: TalvaNo grants users a limited, non-exclusive, non-transferable license to access and use the content strictly for personal, non-commercial exam preparation purposes. This license does not grant ownership rights to any user.",
                "Prohibitions: Users are strictly prohibited from copying, reproducing, recording, downloading, taking screenshots, sharing, publishing, distributing, or transmitting any content from the platform on social media, messaging apps, or any other medium. Any such unauthorized activity shall be treated as a serious violation and may result in legal action, including account termination without refund.",
            ),
        ),
        LegalSection(
            "3. Payment & Refund Policy",
            listOf(
                "Subscription Terms: Access to premium test series, mock exams, and study materials is provided for a specific duration as mentioned at the time of purchase (e.g., 3 months, 6 months, or until the relevant exam window ends, whichever is earlier). Access will automatically expire after the validity period.",
                "Refund Policy: Digital products are generally non-refundable once access is provided, except as required by law. Read the full Refund and Cancellation Policy on studyprep.example/refund-policy (also linked from Help in the app).",
                "Pricing Changes: TalvaNo reserves the right to modify or update the pricing of its services, courses, and test series at any time without prior notice. Such changes shall not affect users who have already completed their purchase.",
            ),
        ),
        LegalSection(
            "4. Code of Conduct (Anti-Cheating)",
            listOf(
                "Fair Play: Users are expected to maintain honesty and integrity while attempting mock tests. The use of unfair means such as external assistance, impersonation, bots, automated scripts, or any form of manipulation is strictly prohibited.",
                "Monitoring: TalvaNo reserves the right to monitor user activity, including test attempt behavior, response patterns, and login activity, to ensure fair usage of the platform.",
                "Termination: If any user is found engaging in cheating, misuse, or suspicious activity, TalvaNo reserves the right to immediately suspend or permanently terminate the account without prior notice and without refund. Legal action may also be initiated in severe cases.",
            ),
        ),
        LegalSection(
            "5. Disclaimers & Limitation of Liability",
            listOf(
                "“As-Is” Basis: The TalvaNo platform and its services are provided on an “as-is” and “as-available” basis without any warranties, express or implied. We do not guarantee uninterrupted or error-free operation of the platform at all times.",
                "No Guarantee of Success: TalvaNo is an educational support platform designed to assist in exam preparation. We do not guarantee success, selection, or passing of any examination. Results depend on the user’s individual efforts and performance.",
                "Accuracy of Data: While we strive to provide accurate and high-quality content, there may be occasional errors in questions, answers, or explanations. TalvaNo shall not be held responsible for any such inaccuracies or their impact on exam performance.",
                "Limitation of Liability: TalvaNo shall not be liable for any direct, indirect, incidental, or consequential damages arising from the use or inability to use the platform, including but not limited to loss of data, loss of opportunity, or technical failures.",
            ),
        ),
        LegalSection(
            "6. Technical Requirements",
            listOf(
                "Device Compatibility: Users must have access to a stable internet connection and a compatible device (mobile, tablet, or computer) with an updated browser or application version to use the platform effectively.",
                "Interruption Policy: TalvaNo shall not be responsible for interruptions caused due to internet failure, device malfunction, power outage, or any external technical issue on the user’s side during a test. In such cases, test attempts may continue based on system rules, and no retest or refund will be guaranteed unless explicitly stated.",
            ),
        ),
        LegalSection(
            "7. Legal Jurisdiction",
            listOf(
                "Governing Law: These Terms & Conditions shall be governed by and interpreted in accordance with the laws of India.",
                "Jurisdiction: Any disputes, claims, or legal proceedings arising out of or relating to the use of TalvaNo shall be subject to the exclusive jurisdiction of the courts located in Chhatrapati Sambhajinagar (Aurangabad), Maharashtra.",
            ),
        ),
        LegalSection(
            "Contact Information",
            listOf(
                "For any queries regarding these Terms & Conditions: contact@studyprep.example",
            ),
        ),
    )
}
