/*
 * Manages PSM instances, each saved as a URL and IP pair, together with the content stored for
 * them. Class-level @Transactional runs each public method in a transaction. Deletion removes an
 * instance's elements before the instance itself and then prunes custom page definitions no longer
 * in use. Access checks match a client IP against the instance ids registered for it.
 */
package org.pribedor.services.text.service;

import java.math.BigInteger;

import org.pribedor.services.text.model.Instance;
import org.pribedor.services.text.model.PageDefinition;
import org.pribedor.services.text.repo.ElementDefinitionRepository;
import org.pribedor.services.text.repo.ElementRepository;
import org.pribedor.services.text.repo.InstanceRepository;
import org.pribedor.services.text.repo.PageDefinitionRepository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component(value = "InstanceMgmtService")
@Transactional
public final class InstanceMgmtServiceImpl implements InstanceMgmtService {

	private static final Logger logger = LoggerFactory.getLogger(InstanceMgmtServiceImpl.class);
	private final ElementRepository elementRepo;
	private final ElementDefinitionRepository edRepo;
	private final PageDefinitionRepository pdRepo;
	private final InstanceRepository instanceRepo;

	@Autowired
	public InstanceMgmtServiceImpl(InstanceRepository instanceRepo, ElementRepository elementRepo, ElementDefinitionRepository edRepo, PageDefinitionRepository pdRepo) {
		this.instanceRepo = instanceRepo;
		this.elementRepo = elementRepo;
		this.pdRepo = pdRepo;
		this.edRepo = edRepo;
	}

	@Override
	public Long createInstance(String psmurl, String psmip) {
		Instance i = instanceRepo.save(new Instance(psmurl, psmip));
		// A null save result is reported as 0, the failure value the interface documents.
		if (i == null) {
			logger.warn("Failed to save instance with url: " + psmurl);
			return 0L;
		}
		logger.info("Sucessfully created instance with id: " + i.getId());
		return i.getId();
	}

	@Override
	public Boolean deleteInstance(Long instance) {
		try {
			// Elements reference the instance, so they go first while the instance can still be
			// looked up.
			elementRepo.deleteByInstance(instanceRepo.findById(instance));
			instanceRepo.deleteById(instance);
			// Only unused definitions containing "custom_" are removed; the repository returns
			// their ids as BigInteger, converted to Long for lookup.
			for (BigInteger idbi : pdRepo.findUnusedDefinitions()) {
				Long id = idbi.longValue();
				PageDefinition pd = pdRepo.findById(id);
				if (pd.getDefinition().contains("custom_")) {
					pdRepo.delete(pd);
				}
			}
		} catch (Exception e) {
			logger.error("Failed to remove instance with id: " + instance, e);
			return false;
		}
		logger.info("Sucessfully removed instance with id: " + instance);
		return true;
	}

	@Override
	public Boolean checkAccess(String ip, Long id) {
		// True only when the id is among the instance ids registered for that IP.
		return instanceRepo.findByPsmip(ip).contains(id);
	}

}
