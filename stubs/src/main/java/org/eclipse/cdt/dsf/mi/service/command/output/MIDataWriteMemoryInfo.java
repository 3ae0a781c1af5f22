/*
 * Small replacement of CDT's MI reply to a memory write (CDT is not served by any registry).
 */
package org.eclipse.cdt.dsf.mi.service.command.output;

public class MIDataWriteMemoryInfo {
}
