/*
 * Orders collaborator wrappers by name, for sorting a collaborator list with String.compareTo.
 */
package com.htc.zero.fragment;

import java.util.Comparator;

class CollaboratorNameComparator implements
		Comparator<CollaborationViewerCollaboratorsFragment.CollaboratorWrapper> {
	CollaboratorNameComparator(CollaborationViewerFragment fragment) {
		outer = fragment;
	}

	/**
	 * Sorts collaborator wrappers in ascending name order using compareTo.
	 */
	public int compare(CollaborationViewerCollaboratorsFragment.CollaboratorWrapper lhs,
			CollaborationViewerCollaboratorsFragment.CollaboratorWrapper rhs) {
		// The comparison is case-sensitive, by character code: "Zoe" sorts before "adam" because
		// 'Z' is lower than 'a'.
		return lhs.getName().compareTo(rhs.getName());
	}

	final CollaborationViewerFragment outer;
}
